/*
 * Holds one scope's description string resource, on state and toggle-enabled flag, always as
 * ViewType.SCOPE.
 */
package com.book.bo.weird.talk.additional.third_auth.tiktok.model

import androidx.annotation.StringRes

data class ScopeModel(
    val type: ScopeType,
    @StringRes val descRes: Int,
    val isOn: Boolean,
    val enableToggle: Boolean
): DataModel {
    override val viewType: ViewType = ViewType.SCOPE
}
