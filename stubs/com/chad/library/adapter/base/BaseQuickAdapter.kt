// Stand-in for BaseRecyclerViewAdapterHelper 3.x (com.chad.library.adapter.base), not served by any registry: only the members Bo calls.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.lang.reflect.ParameterizedType

/**
 * A RecyclerView adapter over the given list, one `layoutResId` row per item bound by convert(). An
 * optional header row (a vertical LinearLayout holding the added header views) comes first; with
 * no items and an empty view set, the empty view is shown instead of the rows (after the header
 * only when headerWithEmptyEnable). Row holders are made as the VH type argument.
 */
abstract class BaseQuickAdapter<T, VH : BaseViewHolder>(
    private val layoutResId: Int,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {
    /**
     * The list stays private and no method replaces or adds to it, unlike BRVAH 3.x, which exposes
     * data along with setList, setNewInstance and addData.
     */
    private val mData: MutableList<T> = data ?: arrayListOf()
    var headerWithEmptyEnable = false
    var animationEnable = false

    /**
     * Only a header and an empty view are supported here, unlike BRVAH 3.x, which also has
     * footers, load-more and drag support.
     */
    private var mHeaderLayout: LinearLayout? = null
    private var mEmptyLayout: FrameLayout? = null
    private var mLastAnimatedPosition = -1
    private val mChildClickViewIds = LinkedHashSet<Int>()
    private var mOnItemChildClickListener: OnItemChildClickListener? = null

    protected abstract fun convert(holder: VH, item: T)

    private fun hasHeaderLayout() = (mHeaderLayout?.childCount ?: 0) > 0
    private fun headerLayoutCount() = if (hasHeaderLayout()) 1 else 0
    private fun hasEmptyView() = (mEmptyLayout?.childCount ?: 0) > 0 && mData.isEmpty()

    override fun getItemCount(): Int =
        if (hasEmptyView()) (if (headerWithEmptyEnable) headerLayoutCount() else 0) + 1
        else headerLayoutCount() + mData.size

    override fun getItemViewType(position: Int): Int = when {
        position < headerLayoutCount() && (!hasEmptyView() || headerWithEmptyEnable) -> HEADER_VIEW
        hasEmptyView() -> EMPTY_VIEW
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val special = when (viewType) {
            HEADER_VIEW -> mHeaderLayout
            EMPTY_VIEW -> mEmptyLayout
            else -> null
        }
        if (special != null) {
            (special.parent as? ViewGroup)?.removeView(special)
            return createHolder(special)
        }
        val holder = createHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))
        for (id in mChildClickViewIds) holder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
            val p = holder.bindingAdapterPosition - headerLayoutCount()
            if (p >= 0) mOnItemChildClickListener?.onItemChildClick(this, v, p)
        }
        return holder
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType == HEADER_VIEW || holder.itemViewType == EMPTY_VIEW) return
        convert(holder, mData[position - headerLayoutCount()])
    }

    override fun onViewAttachedToWindow(holder: VH) {
        val p = holder.bindingAdapterPosition
        if (!animationEnable || holder.itemViewType != 0 || p <= mLastAnimatedPosition) return
        mLastAnimatedPosition = p
        holder.itemView.alpha = 0f
        holder.itemView.animate().alpha(1f).setDuration(300).start()
    }

    /** Makes a holder of the VH class this adapter was declared with (public or not, ctor(View)). */
    @Suppress("UNCHECKED_CAST")
    private fun createHolder(view: View): VH {
        var c: Class<*>? = javaClass
        var vh: Class<*>? = null
        while (vh == null && c != null) {
            (c.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.forEach { t ->
                val raw = (t as? ParameterizedType)?.rawType ?: t
                if (raw is Class<*> && BaseViewHolder::class.java.isAssignableFrom(raw)) vh = raw
            }
            c = c.superclass
        }
        val ctor = (vh ?: BaseViewHolder::class.java).getDeclaredConstructor(View::class.java)
        ctor.isAccessible = true
        return ctor.newInstance(view) as VH
    }

    fun addHeaderView(view: View) {
        val layout = mHeaderLayout ?: LinearLayout(view.context).also {
            it.orientation = LinearLayout.VERTICAL
            it.layoutParams = RecyclerView.LayoutParams(-1, -2)
            mHeaderLayout = it
        }
        layout.addView(view)
        notifyDataSetChanged()
    }

    fun setEmptyView(emptyView: View) {
        val layout = mEmptyLayout ?: FrameLayout(emptyView.context).also {
            it.layoutParams = RecyclerView.LayoutParams(-1, -1)
            mEmptyLayout = it
        }
        layout.removeAllViews()
        layout.addView(emptyView)
        notifyDataSetChanged()
    }

    fun addChildClickViewIds(vararg viewIds: Int) {
        viewIds.forEach { mChildClickViewIds.add(it) }
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener?) {
        mOnItemChildClickListener = listener
    }

    companion object {
        private const val HEADER_VIEW = 0x10000111
        private const val EMPTY_VIEW = 0x10000555
    }
}
