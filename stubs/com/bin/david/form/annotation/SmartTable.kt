// Stand-in for SmartTable's SmartTable annotation: names a row class's table.
package com.bin.david.form.annotation

/**
 * Nothing here reads this annotation, so no table title is drawn, unlike SmartTable, which shows
 * this name as the table title.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class SmartTable(val name: String = "")
