// Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the members Bo calls.
package me.yokeyword.fragmentation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A page on the androidx FragmentManager. It is "supported visible" while resumed and neither it
 * nor a parent is hidden.
 * start() opens a page over the outermost page's container (hiding it, on the back stack);
 * pop() goes back.
 */
open class SupportFragment : Fragment(), ISupportFragment {
    protected lateinit var _mActivity: FragmentActivity

    private var mSupportVisible = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = requireActivity()
    }

    override fun onResume() {
        super.onResume()
        updateSupportVisible()
    }

    override fun onPause() {
        super.onPause()
        setSupportVisible(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        updateSupportVisible()
    }

    private fun updateSupportVisible() {
        var p = parentFragment
        var v = isResumed && !isHidden
        while (v && p != null) {
            v = !p.isHidden
            p = p.parentFragment
        }
        setSupportVisible(v)
    }

    private fun setSupportVisible(visible: Boolean) {
        if (visible == mSupportVisible) return
        mSupportVisible = visible
        if (visible) onSupportVisible() else onSupportInvisible()
        if (isAdded) for (f in childFragmentManager.fragments) (f as? SupportFragment)?.updateSupportVisible()
    }

    open fun onSupportVisible() {}
    open fun onSupportInvisible() {}

    override fun onBackPressedSupport(): Boolean = false

    private fun outermost(): Fragment {
        var f: Fragment = this
        while (f.parentFragment != null) f = f.requireParentFragment()
        return f
    }

    fun start(toFragment: ISupportFragment) {
        // Starts from the outermost page here, while Fragmentation starts over this page's own
        // container, in its own FragmentManager.
        val from = outermost()
        // No enter or exit animation here, unlike Fragmentation's default vertical animator.
        from.parentFragmentManager.beginTransaction()
            .add(from.id, toFragment as Fragment)
            .hide(from)
            .addToBackStack(null)
            .commit()
    }

    fun pop() {
        outermost().parentFragmentManager.popBackStack()
    }
}
