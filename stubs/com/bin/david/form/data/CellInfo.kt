// Stand-in for SmartTable's CellInfo: one cell being drawn.
package com.bin.david.form.data

import com.bin.david.form.data.column.Column

class CellInfo<T>(val column: Column<T>, val row: Int, val data: T?, val value: String)
