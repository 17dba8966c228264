/*
 * Holds one PickUpHelper in a shared instance; the field can be swapped or cleared.
 */
package com.book.bo.weird.talk.ground.utils.media.hunter

/**
 * Holds the picker PickUpActivity launches.
 */
class PickUpMediaHolder private constructor() {
    var pickUpHelper: PickUpHelper? = PickUpHelper()

    companion object {
        private val mInstance = PickUpMediaHolder()

        @JvmStatic
        fun getInstance() = mInstance
    }
}
