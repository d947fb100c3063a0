// Stand-in for me.yokeyword.fragmentation.SupportActivity of Fragmentation (me.yokeyword:fragmentationx, not served):
// the members this app calls, done with plain androidx FragmentManager transactions.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class SupportActivity : AppCompatActivity() {

    /** Created once from onCreateFragmentAnimator and used by SupportFragment.start. */
    val fragmentAnimator: FragmentAnimator by lazy { onCreateFragmentAnimator() }

    open fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    /** Puts the first fragment into containerId; it is the bottom entry of the back stack. */
    fun loadRootFragment(containerId: Int, toFragment: SupportFragment) {
        supportFragmentManager.beginTransaction()
            .add(containerId, toFragment, toFragment.javaClass.name)
            .addToBackStack(toFragment.javaClass.name)
            .commit()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBackPressedSupport()
    }

    /**
     * Back goes first to the visible top fragment (its children first). If none takes it, the back stack is popped
     * while it holds more than the root fragment, else the activity finishes.
     */
    open fun onBackPressedSupport() {
        if (dispatchBackPressed(supportFragmentManager)) return
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            ActivityCompat.finishAfterTransition(this)
        }
    }

    private fun dispatchBackPressed(fm: FragmentManager): Boolean {
        val top = fm.fragments.lastOrNull { it is SupportFragment && it.isVisible } as SupportFragment? ?: return false
        return dispatchBackPressed(top.childFragmentManager) || top.onBackPressedSupport()
    }
}
