// Stand-in for LitePal's (com.example.litepal fork) storage: one SQLite table per model class, columns from its
// fields by reflection, values always bound as parameters.
package com.example.litepal

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.example.litepal.crud.LitePalSupport
import java.lang.reflect.Field
import java.lang.reflect.Modifier

internal object LitePalDb {
    private val mTypes = mapOf<Class<*>, String>(
        String::class.java to "TEXT",
        Int::class.java to "INTEGER", Int::class.javaObjectType to "INTEGER",
        Long::class.java to "INTEGER", Long::class.javaObjectType to "INTEGER",
        Short::class.java to "INTEGER", Short::class.javaObjectType to "INTEGER",
        Byte::class.java to "INTEGER", Byte::class.javaObjectType to "INTEGER",
        Boolean::class.java to "INTEGER", Boolean::class.javaObjectType to "INTEGER",
        Float::class.java to "REAL", Float::class.javaObjectType to "REAL",
        Double::class.java to "REAL", Double::class.javaObjectType to "REAL",
    )
    private val mCreated = HashSet<Class<*>>()
    private var mHelper: SQLiteOpenHelper? = null

    /** The database helper of the current application (a new application gets a new one). */
    @Synchronized
    fun helper(): SQLiteOpenHelper {
        val app = AppGlobals.getApplication()
        mHelper?.takeIf { app === mApp }?.let { return it }
        mApp = app
        mCreated.clear()
        // The file is always litepal.db at version 1, and the create and upgrade steps are empty,
        // whereas LitePal takes the name, version and model list from litepal.xml and alters the
        // tables when the version rises.
        return object : SQLiteOpenHelper(app, "litepal.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {}
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.also { mHelper = it }
    }
    private var mApp: Any? = null

    fun db(): SQLiteDatabase = helper().writableDatabase

    /** The stored fields of a model class: its own and its superclasses' up to LitePalSupport. */
    private fun fields(cls: Class<*>): List<Field> {
        val ret = ArrayList<Field>()
        var c: Class<*>? = cls
        while (c != null && c != LitePalSupport::class.java) {
            // Only strings, numbers and booleans are stored, and fields of other types such as
            // Date are skipped, unlike LitePal, which stores Date too.
            c.declaredFields.filterTo(ret) {
                !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic &&
                    it.type in mTypes && !it.name.equals("id", true)
            }
            c = c.superclass
        }
        ret.forEach { it.isAccessible = true }
        return ret
    }

    /** The table of a model class, created on first use. */
    @Synchronized
    fun table(cls: Class<*>): String {
        val name = cls.simpleName
        if (mCreated.add(cls)) {
            val cols = fields(cls).joinToString("") { ", ${it.name} ${mTypes[it.type]}" }
            // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so a field added later
            // never gets a column here.
            db().execSQL("CREATE TABLE IF NOT EXISTS $name (id INTEGER PRIMARY KEY AUTOINCREMENT$cols)")
        }
        return name
    }

    fun values(model: LitePalSupport) = ContentValues().apply {
        fields(model.javaClass).forEach {
            when (val v = it.get(model)) {
                null -> putNull(it.name)
                is Boolean -> put(it.name, if (v) 1 else 0)
                is Number -> if (v is Float || v is Double) put(it.name, v.toDouble()) else put(it.name, v.toLong())
                else -> put(it.name, v.toString())
            }
        }
    }

    /** Ids of the rows matching [conditions] (a where clause then its arguments). */
    fun ids(cls: Class<*>, conditions: Array<out String?>): List<Long> =
        db().query(table(cls), arrayOf("id"), conditions.firstOrNull(), args(conditions), null, null, null)
            .use { c -> List(c.count) { c.moveToNext(); c.getLong(0) } }

    fun <T> find(cls: Class<T>, conditions: Array<out String?>): List<T> =
        db().query(table(cls), null, conditions.firstOrNull(), args(conditions), null, null, "id")
            .use { c -> List(c.count) { c.moveToNext(); read(cls, c) } }

    private fun args(conditions: Array<out String?>) =
        if (conditions.size > 1) conditions.drop(1).toTypedArray() else null

    private fun <T> read(cls: Class<T>, c: Cursor): T {
        val model = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        (model as? LitePalSupport)?.baseObjId = c.getLong(c.getColumnIndexOrThrow("id"))
        fields(cls).forEach {
            val i = c.getColumnIndex(it.name)
            if (i < 0 || c.isNull(i)) return@forEach
            it.set(model, when (mTypes[it.type]) {
                "TEXT" -> c.getString(i)
                "REAL" -> if (it.type == Float::class.java || it.type == Float::class.javaObjectType) c.getFloat(i) else c.getDouble(i)
                else -> when (it.type) {
                    Int::class.java, Int::class.javaObjectType -> c.getInt(i)
                    Short::class.java, Short::class.javaObjectType -> c.getShort(i)
                    Byte::class.java, Byte::class.javaObjectType -> c.getInt(i).toByte()
                    Boolean::class.java, Boolean::class.javaObjectType -> c.getInt(i) != 0
                    else -> c.getLong(i)
                }
            })
        }
        return model
    }
}
