/*
 * Holds the /api answer; protocol stays null until the field is filled.
 */
package com.book.bo.weird.talk.ground.bo_shape

/**
 * /api: the game's agreement text shown above the login prompt.
 */
class GameApiShape {
    var protocol: String? = null
}
