// Stand-in for SmartTable's SmartTable view: keeps the rows and the columns parsed from their @SmartColumn fields,
// and draws them as plain text rows under a row of column titles.
package com.bin.david.form.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.draw.IDrawFormat
import com.bin.david.form.data.table.PageTableData
import kotlin.math.max

@Suppress("UNCHECKED_CAST")
class SmartTable<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    /** Called for each parsed column (with its field name) before the rows are shown. */
    fun interface ColumnsHandler {
        fun onIntercept(column: Column<Nothing>?, s: String?)
    }

    val config = TableConfig()
    var tableData: PageTableData<T>? = null
        private set
    private var mColumnsHandler: ColumnsHandler? = null
    private var mViewSizeChange: ((Int, Int) -> Unit)? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mRect = Rect()
    private var mWidths = IntArray(0)
    private var mRowHeights = IntArray(0)
    private var mTitleHeight = 0
    private var mHeight = 0

    fun setColumnsHandler(columnsHandler: ColumnsHandler?) {
        mColumnsHandler = columnsHandler
    }

    /** [viewSizeChange] gets the old and new content height whenever it changes. */
    fun setViewSizeChange(viewSizeChange: ((Int, Int) -> Unit)?) {
        mViewSizeChange = viewSizeChange
    }

    fun setData(data: List<T>): PageTableData<T> {
        val columns = ArrayList<Column<Any?>>()
        var cls: Class<*>? = data.firstOrNull()?.let { it::class.java }
        while (cls != null) {
            cls.declaredFields.forEach { f ->
                f.getAnnotation(SmartColumn::class.java)?.let {
                    f.isAccessible = true
                    columns += Column(it.name, f, it.id)
                }
            }
            cls = cls.superclass
        }
        columns.sortBy { it.id }
        columns.forEach { mColumnsHandler?.onIntercept(it as Column<Nothing>, it.field.name) }
        return PageTableData(data.toMutableList(), columns).also {
            tableData = it
            notifyDataChanged()
        }
    }

    /** Appends [data] after the rows shown when [isFoot], else before them. */
    fun addData(data: List<T>, isFoot: Boolean) {
        val rows = tableData?.t ?: run {
            setData(data)
            return
        }
        if (isFoot) rows.addAll(data) else rows.addAll(0, data)
        notifyDataChanged()
    }

    fun notifyDataChanged() {
        val old = mHeight
        measureTable()
        if (old != mHeight) mViewSizeChange?.invoke(old, mHeight)
        requestLayout()
        invalidate()
    }

    private fun textHeight() = mPaint.fontMetricsInt.let { it.descent - it.ascent }

    private fun format(column: Column<*>) = column.drawFormat as IDrawFormat<Any?>?

    private fun measureTable() {
        val columns = tableData?.columns ?: emptyList()
        val rows = tableData?.t ?: emptyList()
        config.columnTitleStyle.fillPaint(mPaint)
        mTitleHeight = textHeight() + 2 * config.columnTitleVerticalPadding
        mWidths = IntArray(columns.size) {
            mPaint.measureText(columns[it].columnName ?: "").toInt() + 2 * config.columnTitleHorizontalPadding
        }
        config.contentStyle.fillPaint(mPaint)
        mRowHeights = IntArray(rows.size) { r ->
            var h = textHeight()
            columns.forEachIndexed { i, column ->
                val f = format(column)
                val w = f?.measureWidth(column as Column<Any?>, r, config)
                    ?: mPaint.measureText(column.value(rows[r])?.toString() ?: "").toInt()
                if (f != null) h = max(h, f.measureHeight(column as Column<Any?>, r, config))
                mWidths[i] = max(mWidths[i], w + 2 * config.horizontalPadding)
            }
            h + 2 * config.verticalPadding
        }
        val extra = config.minTableWidth - mWidths.sum()
        if (extra > 0 && mWidths.isNotEmpty()) mWidths.indices.forEach { mWidths[it] += extra / mWidths.size }
        mHeight = if (columns.isEmpty()) 0 else mTitleHeight + mRowHeights.sum()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize(mWidths.sum(), widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec))
    }

    private fun drawText(canvas: Canvas, text: String) {
        val y = mRect.exactCenterY() - (mPaint.fontMetrics.ascent + mPaint.fontMetrics.descent) / 2
        canvas.drawText(text, mRect.exactCenterX() - mPaint.measureText(text) / 2, y, mPaint)
    }

    /**
     * Draws only the column titles and cells from a fixed origin, and never reads showTableTitle,
     * showXSequence, showYSequence or fixedXSequence. SmartTable, by default, also draws the table
     * title and the X and Y sequences, and it can scroll and zoom.
     */
    override fun onDraw(canvas: Canvas) {
        val data = tableData ?: return
        var x = 0
        data.columns.forEachIndexed { i, column ->
            mRect.set(x, 0, x + mWidths[i], mTitleHeight)
            config.columnTitleBackground?.drawBackground(canvas, mRect, mPaint)
            config.columnTitleStyle.fillPaint(mPaint)
            drawText(canvas, column.columnName ?: "")
            config.columnTitleGridStyle.fillPaint(mPaint)
            canvas.drawLine(mRect.left.toFloat(), mRect.bottom.toFloat(), mRect.right.toFloat(), mRect.bottom.toFloat(), mPaint)
            var y = mTitleHeight
            data.t.forEachIndexed { r, row ->
                mRect.set(x, y, x + mWidths[i], y + mRowHeights[r])
                val value = column.value(row)
                val info = CellInfo(column as Column<Any?>, r, value, value?.toString() ?: "")
                format(column)?.draw(canvas, mRect, info, config) ?: run {
                    config.contentStyle.fillPaint(mPaint)
                    drawText(canvas, info.value)
                }
                config.contentGridStyle.fillPaint(mPaint)
                config.tableGridFormat?.drawContentGrid(canvas, i, r, mRect, info, mPaint)
                y += mRowHeights[r]
            }
            x += mWidths[i]
        }
    }
}
