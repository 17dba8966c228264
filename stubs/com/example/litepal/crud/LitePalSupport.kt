// Stand-in for LitePal's (com.example.litepal fork) LitePalSupport: a model saved as one row of its class's table.
package com.example.litepal.crud

import com.example.litepal.LitePalDb
import com.example.litepal.crud.async.AsyncExecutor

/**
 * Only the save and saveOrUpdate methods and their async forms are here, whereas LitePal's
 * LitePalSupport also has delete, update and isSaved.
 */
open class LitePalSupport {
    /** Row id; 0 until saved. */
    @Transient
    internal var baseObjId: Long = 0

    /** Updates this model's row when it has one, else inserts it. */
    fun save(): Boolean {
        synchronized(LitePalDb) {
            val table = LitePalDb.table(javaClass)
            val values = LitePalDb.values(this)
            if (baseObjId > 0 && LitePalDb.db().update(table, values, "id = ?", arrayOf(baseObjId.toString())) > 0) {
                return true
            }
            baseObjId = LitePalDb.db().insert(table, null, values)
            return baseObjId > 0
        }
    }

    /** Without conditions as [save]; else updates every row matching them (where clause, then its arguments), inserting when none does. */
    fun saveOrUpdate(vararg conditions: String?): Boolean {
        synchronized(LitePalDb) {
            if (conditions.isEmpty()) return save()
            val ids = LitePalDb.ids(javaClass, conditions)
            if (ids.isEmpty()) return save()
            LitePalDb.db().update(LitePalDb.table(javaClass), LitePalDb.values(this), conditions[0],
                conditions.drop(1).toTypedArray())
            baseObjId = ids.first()
            return true
        }
    }

    fun saveAsync() = AsyncExecutor { save() }

    fun saveOrUpdateAsync(vararg conditions: String?) = AsyncExecutor { saveOrUpdate(*conditions) }
}
