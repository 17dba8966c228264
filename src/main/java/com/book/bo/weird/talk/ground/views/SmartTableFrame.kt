/*
 * Wraps a SmartTable, inflated from a layout, in a FrameLayout, and styles it once in init: no
 * title or sequences, 5dp padding, white 12sp text, invisible grid lines. Callers can plug in
 * hooks for column interception, size changes, extra table setup and building page data. The
 * table's calls are forwarded to these hooks when they run, so they can be set at any time after
 * construction. When no size hook is set, the frame and its inner layout grow whenever the table
 * reports a greater height. onMeasure keeps the table's minimum width at least the frame's width.
 */
package com.book.bo.weird.talk.ground.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.format.bg.BaseBackgroundFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.bin.david.form.data.table.PageTableData
import com.blankj.utilcode.util.SizeUtils
import com.book.bo.weird.talk.R

class SmartTableFrame<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val mTableLs: MutableList<T> = mutableListOf<T>()
    private var mColumnsHandler: SmartTable.ColumnsHandler? = null
    private var mViewSizeChange: ((Int, Int) -> Unit)? = null
    private var mTableInitExtra: ((SmartTable<T>) -> Unit)? = null
    private var mTableSetData: ((SmartTable<T>, List<T>) -> PageTableData<T>)? = null

    private val mTable: SmartTable<T>
    private val mTabLay: FrameLayout
    private var mTableData: PageTableData<T>? = null

    init {
        // The layout must contain views with ids table and mTabLay, because the non-null fields
        // are set from them.
        inflate(context, R.layout.g_base_smart_table_frame, this)
        mTable = findViewById(R.id.table)
        mTabLay = findViewById(R.id.mTabLay)
        initTable()
    }

    private fun initTable() {
        // Each setting is skipped if the table has no config.
        mTable.config?.setShowTableTitle(false)
        mTable.config?.setShowXSequence(false)
        mTable.config?.setShowYSequence(false)
        mTable.config?.setColumnTitleVerticalPadding(SizeUtils.dp2px(5f))
        mTable.config?.setColumnTitleHorizontalPadding(SizeUtils.dp2px(5f))
        mTable.config?.setVerticalPadding(SizeUtils.dp2px(5f))
        mTable.config?.setHorizontalPadding(SizeUtils.dp2px(5f))
        mTable.config?.setColumnTitleStyle(
            FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE).setIsBold(true)
        )
        mTable.config?.setContentStyle(
            FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE)
        )
        mTable.config?.setContentGridStyle(LineStyle(0f, 0))
        mTable.config?.setColumnTitleGridStyle(LineStyle(0f, 0))
        mTable.config?.setColumnTitleBackground(BaseBackgroundFormat(Color.TRANSPARENT))
        // The handler is read at call time, so one set after construction still takes effect.
        mTable.setColumnsHandler { column, s ->
            mColumnsHandler?.onIntercept(column, s)
        }
        // A caller's size hook replaces the default growth logic entirely.
        mTable.setViewSizeChange { oldHeight, newHeight ->
            mViewSizeChange?.let {
                it.invoke(oldHeight, newHeight)
            } ?: run {
                // Grows only when the current height is smaller. For example, a height of 300 with
                // newHeight 400 sets both layouts to 400 plus 10dp. The MATCH_PARENT and
                // WRAP_CONTENT constants are negative, so they are always replaced by a fixed
                // height.
                if (mTabLay.layoutParams.height <
                    newHeight
                ) {
                    val needSetHeight: Int = newHeight + SizeUtils.dp2px(10f)
                    mTabLay.layoutParams.let { layoutParams ->
                        layoutParams.height = needSetHeight
                        mTabLay.layoutParams = layoutParams
                    }
                    // The frame's own params get the same height so that its parent leaves room
                    // for the grown inner layout.
                    layoutParams.let { layoutParams ->
                        layoutParams.height = needSetHeight
                        this@SmartTableFrame.layoutParams = layoutParams
                    }
                    mTable.notifyDataChanged()
                }
            }
        }
    }

    /**
     * The minimum width only ever rises: a 1080px measure sets it to 1080, and a later 800px
     * measure leaves it at 1080. Each rise triggers a data refresh.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val minTableWidth = mTable.config?.minTableWidth ?: 0
        if (minTableWidth < width) {
            mTable.config?.setMinTableWidth(width)
            mTable.notifyDataChanged()
        }
    }

    fun setColumnsHandler(mColumnsHandler: SmartTable.ColumnsHandler?) {
        this.mColumnsHandler = mColumnsHandler
    }

    fun setViewSizeChange(mViewSizeChange: ((Int, Int) -> Unit)?) {
        this.mViewSizeChange = mViewSizeChange
    }

    fun setTableInitExtra(mTableInitExtra: ((SmartTable<T>) -> Unit)?) {
        this.mTableInitExtra = mTableInitExtra
    }

    fun setTableSetData(mTableSetData: ((SmartTable<T>, List<T>) -> PageTableData<T>)?) {
        this.mTableSetData = mTableSetData
    }

    /**
     * Passes straight to the table; neither the init hook nor the data hook runs here.
     */
    fun addTableData(mLs: List<T>, isFoot: Boolean) {
        mTable.addData(mLs, isFoot)
    }

    fun upTableData(mLs: List<T>) {
        // The extra setup runs before the data is set, on every call.
        mTableInitExtra?.invoke(mTable)
        // A registered builder sets the data its own way; otherwise the list is set as it is.
        mTableSetData?.invoke(mTable, mLs) ?: mTable.setData(mLs)
    }
}
