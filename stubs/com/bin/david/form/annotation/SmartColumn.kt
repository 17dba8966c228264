// Stand-in for SmartTable's SmartColumn annotation: marks a field of a row class as a column.
package com.bin.david.form.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SmartColumn(val id: Int = 0, val name: String = "")
