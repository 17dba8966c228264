// Stand-in for SmartTable's PageTableData: the rows shown and the columns parsed from their class.
package com.bin.david.form.data.table

import com.bin.david.form.data.column.Column

/**
 * There is no paging here, so every row is shown, unlike SmartTable's PageTableData, which shows
 * one page at a time.
 */
class PageTableData<T> internal constructor(val t: MutableList<T>, val columns: List<Column<*>>)
