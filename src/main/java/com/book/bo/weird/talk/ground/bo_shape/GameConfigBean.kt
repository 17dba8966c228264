/*
 * Plain holder of the /config answer. Every field has a default, so an absent one reads as 0,
 * false or null. buttonConfig is private and is read through getButtonConfigLs, which may return
 * null.
 */
package com.book.bo.weird.talk.ground.bo_shape

/**
 * /config: the game's service settings.
 */
class GameConfigBean {
    /** Payment version handed to PayAid. */
    var googlePayNews: Int = 0
    var gameBackground: String? = null
    var sdkBackGround: String? = null
    /** Whether the guest login is offered. */
    var isTourist_2: Boolean? = null
    /** Line under the payment panel. */
    var companyInformation: String? = null
    /** Notice above the gift bags. */
    var gamePackageDes: String? = null
    /** The user centre's pages, in order. */
    private var buttonConfig: List<ButtonConfig>? = null

    fun getButtonConfigLs() = buttonConfig

    /**
     * One entry of the page list: id names a page and isOnHide is its flag as sent.
     */
    class ButtonConfig {
        /** A page id (PresentPackSubPageIdeal.pageId()). */
        var id: Int = 0
        var isOnHide: Boolean = false
    }
}
