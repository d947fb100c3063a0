/*
 * Switches a player container between its normal parent and the activity's decor view to show it
 * full screen. enterFullScreen forces landscape, sets the window fullscreen flag and attaches a
 * shared helper view that carries immersive flags. exitFullScreen undoes each step and forces
 * portrait. Both take the same container and parent, and the helper view lives in a top-level
 * variable shared across calls.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Hides the navigation bar, and the sticky flag lets a swipe show the bars only briefly.
 */
val uiVisibilityFlags =
    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

@SuppressLint("StaticFieldLeak")
var fullScreenView: View? = null

/**
 * Unwraps nested ContextWrappers by recursion until it finds an Activity; returns null if the
 * chain ends without one.
 */
fun findActivity(context: Context): Activity? {
    return when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }
}

fun enterFullScreen(context: Context, playerContainer: ViewGroup, parentView: ViewGroup) {
    // With no Activity behind the context, nothing changes.
    val activity: Activity = findActivity(context) ?: return
    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    val decorView: ViewGroup = activity.window.decorView as ViewGroup

    // Created once from the first context passed and reused on later calls.
    if (fullScreenView == null) {
        fullScreenView = View(context)
    }
    fullScreenView?.systemUiVisibility = uiVisibilityFlags
    playerContainer.addView(fullScreenView)

    activity.window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    )
    // A view that still has a parent cannot be added to another ViewGroup, so the container must
    // be removed from its parent first.
    parentView.removeView(playerContainer)
    decorView.addView(playerContainer)
}

fun exitFullScreen(
    context: Context, playerContainer: ViewGroup, parentView: ViewGroup
) {
    val activity: Activity = findActivity(context) ?: return
    val decorView: ViewGroup = activity.window.decorView as ViewGroup

    // Detaches the helper view, which takes its immersive flags out of the hierarchy.
    playerContainer.removeView(fullScreenView)
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    decorView.removeView(playerContainer)
    parentView.addView(playerContainer)
    // Portrait is always set here; the orientation from before entering is not restored.
    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}
