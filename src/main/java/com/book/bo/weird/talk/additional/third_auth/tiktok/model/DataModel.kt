/*
 * Each row reports its ViewType; SCOPE is the only kind defined.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok.model

/** A row of the TikTok scope list, typed by how it is shown. */
interface DataModel {
    val viewType: ViewType
}

enum class ViewType {
    SCOPE,
}
