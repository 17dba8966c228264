// Stand-in for SmartTable's Column: one annotated field of the row class, shown as a column.
package com.bin.david.form.data.column

import com.bin.david.form.data.format.draw.IDrawFormat
import java.lang.reflect.Field

class Column<out T> internal constructor(var columnName: String?, internal val field: Field, val id: Int) {
    /** Draws this column's cells instead of their text, when set. */
    var drawFormat: IDrawFormat<@UnsafeVariance T>? = null

    @Suppress("UNCHECKED_CAST")
    internal fun value(row: Any?) = field.get(row) as T?
}
