// Stand-in for me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator of Fragmentation (not served): the new
// fragment slides in from the right, the covered one slides out to the left, and back reverses both.
package me.yokeyword.fragmentation.anim

import com.quatenor.ascy.R

class DefaultHorizontalAnimator : FragmentAnimator(
    R.anim.h_fragment_enter, R.anim.h_fragment_exit, R.anim.h_fragment_pop_enter, R.anim.h_fragment_pop_exit
)
