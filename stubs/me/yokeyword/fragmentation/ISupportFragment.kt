// Stand-in for Fragmentation (me.yokeyword.fragmentation), not served by any registry: only the members Bo calls.
package me.yokeyword.fragmentation

/** A page that takes part in back handling; SupportFragment implements it. */
interface ISupportFragment {
    /** Returns true when the page consumed the back press. */
    fun onBackPressedSupport(): Boolean
}
