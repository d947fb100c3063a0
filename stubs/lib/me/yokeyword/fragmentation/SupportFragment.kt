// Stand-in for me.yokeyword.fragmentation.SupportFragment of Fragmentation (me.yokeyword:fragmentationx, not served):
// the members this app calls, done with plain androidx FragmentManager transactions.
package me.yokeyword.fragmentation

import androidx.fragment.app.Fragment

open class SupportFragment : Fragment() {

    /**
     * Shows toFragment in this fragment's container, over this one (which is hidden), as a new back-stack entry, with
     * the host SupportActivity's fragment animations.
     */
    fun start(toFragment: SupportFragment) {
        val transaction = parentFragmentManager.beginTransaction()
        (activity as? SupportActivity)?.fragmentAnimator?.let {
            transaction.setCustomAnimations(it.enter, it.exit, it.popEnter, it.popExit)
        }
        transaction.add(id, toFragment, toFragment.javaClass.name)
            .hide(this)
            .addToBackStack(toFragment.javaClass.name)
            .commit()
    }

    /** Leaves this fragment's screen: pops the top entry of the back stack it was started on. */
    fun pop() {
        parentFragmentManager.popBackStack()
    }

    /** Return true when this fragment has handled back; false lets the activity pop or finish. */
    open fun onBackPressedSupport(): Boolean = false
}
