/*
 * Holds the current game role as a map, guarded by the instance lock.
 */
package com.book.bo.weird.talk.bear

/**
 * The game role the game hands over through Bo.onGameRole(); its entries go with every request.
 */
class GamePartDelegate private constructor() {
    private var mRoleInfo: Map<String, Any?> = emptyMap()

    /**
     * Replaces the role info, e.g. mapOf("serverId" to 1, "roleId" to "r7", "roleName" to "Ann").
     */
    @Synchronized
    fun setRoleInfo(roleInfo: Map<String, Any?>): GamePartDelegate {
        // Copies the given map, keeping its order, so later changes to the caller's map do not
        // show up here.
        mRoleInfo = LinkedHashMap(roleInfo)
        // Returns this so calls can be chained.
        return this
    }

    @Synchronized
    fun roleInfo(): Map<String, Any?> = mRoleInfo

    companion object {
        @get:JvmName("instance")
        val instance = GamePartDelegate()

        @JvmStatic
        fun getInstance() = instance
    }
}
