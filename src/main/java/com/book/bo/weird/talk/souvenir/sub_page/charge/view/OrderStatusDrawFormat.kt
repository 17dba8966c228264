/*
 * A SmartTable draw format for the status column: it gives every status cell a fixed width and the
 * height of one text line, and paints the status text in a colour picked by its code.
 */
package com.book.bo.weird.talk.souvenir.sub_page.charge.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.bin.david.form.core.TableConfig
import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.draw.IDrawFormat
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.souvenir.sub_page.charge.bean.StoreExChangeOrderStatus

/** Draws an order's status text centred in its cell, green when done, red when failed, else amber. */
class OrderStatusDrawFormat : IDrawFormat<StoreExChangeOrderStatus> {
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // A single Paint is shared by every cell, and draw sets its colour each time, so each
        // cell's colour depends only on its own status.
        textSize = SizeUtils.sp2px(12f).toFloat()
        textAlign = Paint.Align.CENTER
    }

    override fun measureWidth(column: Column<StoreExChangeOrderStatus>, position: Int, config: TableConfig): Int =
        SizeUtils.dp2px(64f)

    override fun measureHeight(column: Column<StoreExChangeOrderStatus>, position: Int, config: TableConfig): Int =
        mPaint.fontMetricsInt.let { it.descent - it.ascent }

    override fun draw(c: Canvas, rect: Rect, cellInfo: CellInfo<StoreExChangeOrderStatus>, config: TableConfig) {
        val status = cellInfo.data ?: return
        mPaint.color = when (status.status) {
            1 -> Color.GREEN
            2 -> Color.RED
            else -> 0xFFFFB300.toInt()
        }
        val fm = mPaint.fontMetrics
        // Shifting the centre by half of ascent plus descent puts the visual middle of the text,
        // not its baseline, on the cell's centre.
        c.drawText(status.text ?: "", rect.exactCenterX(), rect.exactCenterY() - (fm.ascent + fm.descent) / 2, mPaint)
    }
}
