/*
 * Gson targets for the response envelope; ModulesClazz carries a Type, so generic data types and
 * not only classes can be named.
 */
package com.example.game.network.entiy

import com.google.gson.JsonElement
import java.lang.reflect.Type

/** The envelope of every answer: {"code":200,"message":"...","data":...}; 200 means success. */
class CommonEntity(val code: Int = 0, val message: String = "", val data: JsonElement? = null)

/** The type the envelope's data is parsed into. */
class ModulesClazz<T>(val type: Type) {
    constructor(clazz: Class<T>) : this(clazz as Type)
}
