/*
 * Keeps a map from event name to token, filled from the server list, plus a user id, and forwards
 * each named game event to KKLibUtil.trackEvent with its token, that id and an optional value.
 * Filling the map and sending share the instance lock, so a send never sees a half-added list.
 */
package com.book.bo.weird.talk.additional.analytics

/**
 * Game events for attribution. Each event is sent with the token /adjustEvents gave for its name
 * (null while the list has not arrived or lacks the name).
 */
class AnalyticsEventUtil private constructor() {
    private val mTokens = HashMap<String, String?>()
    /**
     * Stays "" until userId() runs, so earlier events go out with an empty id.
     */
    private var mUserId = ""

    @Synchronized
    fun addAdjustGameAppEventList(list: MutableList<AdjustTokenBean>) {
        // An entry with a null event name is stored under "", and a later entry with the same name
        // replaces the earlier token.
        list.forEach { mTokens[it.event ?: ""] = it.token }
    }

    fun userId(userId: String) {
        mUserId = userId
    }

    fun openFirst() = onEvent("openFirst")

    fun gameSigIn() = onEvent("gameSigIn")

    fun inLogin() = onEvent("inLogin")

    fun clickPayDialog(money: String) = onEvent("clickPayDialog", money)

    fun platformPackageEvent(id: String?) = onEvent("platformPackageEvent", id)

    @Synchronized
    private fun onEvent(event: String, value: String? = null) {
        KKLibUtil.getInstance().trackEvent(event, mTokens[event], mUserId, value)
    }

    companion object {
        @get:JvmName("instance")
        val instance = AnalyticsEventUtil()

        @JvmStatic
        fun getInstance() = instance
    }
}
