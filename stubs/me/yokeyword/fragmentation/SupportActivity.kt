// Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the members Bo calls.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Hosts pages on the androidx FragmentManager. Back goes first to the visible pages (innermost
 * first), then to onBackPressedSupport(), which pops a started page or closes the activity.
 */
open class SupportActivity : AppCompatActivity() {

    /** Puts the first page into the container, in place of whatever was there. */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment) {
        supportFragmentManager.beginTransaction()
            .replace(containerId, toFragment as Fragment, toFragment.javaClass.name)
            .commit()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (!dispatchBack(supportFragmentManager)) onBackPressedSupport()
    }

    private fun dispatchBack(fm: FragmentManager): Boolean {
        for (f in fm.fragments.reversed()) {
            if (!f.isResumed || f.isHidden) continue
            if (dispatchBack(f.childFragmentManager)) return true
            if ((f as? ISupportFragment)?.onBackPressedSupport() == true) return true
        }
        return false
    }

    open fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
        else finish()
    }
}
