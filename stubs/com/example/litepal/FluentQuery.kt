// Stand-in for LitePal's (com.example.litepal fork) FluentQuery: a query by where clause and its arguments.
package com.example.litepal

import com.example.litepal.crud.async.AsyncExecutor

class FluentQuery internal constructor(private val mConditions: Array<out String?>) {
    fun <T> findAsync(modelClass: Class<T>) = AsyncExecutor { LitePalDb.find(modelClass, mConditions) }
}
