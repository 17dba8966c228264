/*
 * Maps each TikTok scope to its exact wire string. fromValue looks a scope up by name: "
 * video.list " gives VIDEO_LIST, while an unknown name such as "photo" gives null.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok.model

/** A TikTok permission scope; value is its name in the authorize request and the granted list. */
enum class ScopeType(val value: String) {
    USER_INFO_BASIC("user.info.basic"),
    VIDEO_UPLOAD("video.upload"),
    VIDEO_LIST("video.list");

    companion object {
        /** The scope of one name of a comma-separated list (spaces around it ignored), null if unknown. */
        fun fromValue(value: String): ScopeType? = entries.find { it.value == value.trim() }
    }
}
