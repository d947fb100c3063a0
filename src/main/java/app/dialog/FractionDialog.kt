/*
 * Sizes a Dialog window from the theme. The width is a fraction of the screen width, fixed once at
 * construction. The open gravity and height are read only when the dialog starts, after any
 * subclass overrides are initialized.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.WindowManager
import kotlin.math.roundToInt

open class FractionDialog(context: Context, theme: Int = 0) :
    Dialog(context, theme) {

    protected open val gravity: Int = Gravity.CENTER

    protected val width: Int

    protected open val height: Int = WindowManager.LayoutParams.WRAP_CONTENT

    /**
     * Landscape reads windowMinWidthMajor and portrait reads windowMinWidthMinor. For example, a
     * 0.65 fraction on a 1080 px wide screen gives 702 px, and a theme without the attribute gives
     * 0.
     */
    init {
        val attr = if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            android.R.attr.windowMinWidthMajor
        else
            android.R.attr.windowMinWidthMinor
        val a = getContext().theme.obtainStyledAttributes(intArrayOf(attr))
        val size = a.getFraction(0, 1, 1, 0f)
        a.recycle()
        width = (context.resources.displayMetrics.widthPixels * size).roundToInt()
    }

    fun applyWindowParams() {
        val window = window ?: return
        val layoutParams = window.attributes
        layoutParams.gravity = gravity
        window.attributes = layoutParams
        window.setLayout(width, height)
    }

    override fun onStart() {
        super.onStart()
        applyWindowParams()
    }
}
