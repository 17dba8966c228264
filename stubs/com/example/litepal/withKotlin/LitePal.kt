// Stand-in for LitePal's (com.example.litepal fork) Kotlin entry point.
package com.example.litepal.withKotlin

import com.example.litepal.FluentQuery
import com.example.litepal.LitePalDb

object LitePal {
    /** Binds the store to the current application. */
    fun initialize() {
        // This takes no Context and looks up the application itself, where LitePal's initialize is
        // passed one.
        LitePalDb.helper()
    }

    /** [conditions]: a where clause with `?` marks, then the values for them. */
    fun where(vararg conditions: String?) = FluentQuery(conditions)
}
