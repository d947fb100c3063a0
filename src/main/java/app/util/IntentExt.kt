/*
 * Extension helpers that launch an Activity with an explicit Intent for the given class. The
 * "With" variants run a block on the Intent before starting it, for example to add extras. They
 * are inline, so the block lambda is inlined at each call site. Fragment variants build the Intent
 * from requireContext(), which throws when the fragment is not attached.
 */
package app.util

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

fun Activity.startActivity(activity: Class<out Activity>) {
    startActivity(Intent(this, activity))
}


inline fun Activity.startActivityWith(activity: Class<out Activity>, block: Intent.() -> Unit) {
    val intent = Intent(this, activity)
    // The block runs before launch, so any extras it adds are delivered.
    intent.block()
    startActivity(intent)
}

fun Fragment.startActivityFromFragment(activity: Class<out Activity>) {
    startActivity(Intent(requireContext(), activity))
}

inline fun Fragment.startActivityFromFragmentWith(
    activity: Class<out Activity>, block: Intent.() -> Unit
) {
    val intent = Intent(requireContext(), activity)
    intent.block()
    startActivity(intent)
}

/**
 * requestCode comes back in the activity's onActivityResult to identify this launch.
 */
inline fun Activity.startActivityForResultWith(
    activity: Class<out Activity>, requestCode: Int, block: Intent.() -> Unit
) {
    val intent = Intent(this, activity)
    intent.block()
    startActivityForResult(intent, requestCode)
}

/**
 * Because this is started from the fragment, the result is delivered to the fragment's
 * onActivityResult.
 */
inline fun Fragment.startActivityForResultFromFragmentWith(
    activity: Class<out Activity>, requestCode: Int, block: Intent.() -> Unit
) {
    val intent = Intent(requireContext(), activity)
    intent.block()
    startActivityForResult(intent, requestCode)
}
