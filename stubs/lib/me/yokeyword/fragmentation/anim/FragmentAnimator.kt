// Stand-in for me.yokeyword.fragmentation.anim.FragmentAnimator of Fragmentation (me.yokeyword:fragmentationx, not
// served): the four animation resources a fragment transaction of SupportFragment.start uses.
package me.yokeyword.fragmentation.anim

open class FragmentAnimator(
    val enter: Int,
    val exit: Int,
    val popEnter: Int,
    val popExit: Int
)
