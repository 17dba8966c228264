/*
 * Keeps callbacks by tag in one shared instance. addCallback returns the manager so calls can be
 * chained, and getCallback gives null for a tag with nothing stored.
 */
package com.book.bo.weird.talk.ground.utils.callback

/** A callback kept under a tag; args is whatever the caller reports. */
fun interface IGlobalCallback {
    fun executeCallback(args: Any?)
}

/**
 * Named callbacks between parts that do not know each other (e.g. "GameApi" when /api has
 * answered). A new callback replaces the one under the same tag.
 */
class CallbackManager private constructor() {
    /**
     * Entries stay until replaced under the same tag; nothing here removes one.
     */
    private val mCallbacks = HashMap<String, IGlobalCallback>()

    companion object {
        private val mInstance = CallbackManager()

        @JvmStatic
        fun getInstance() = mInstance
    }

    fun addCallback(tag: String, callback: IGlobalCallback): CallbackManager {
        mCallbacks[tag] = callback
        return this
    }

    fun getCallback(tag: String): IGlobalCallback? = mCallbacks[tag]
}
