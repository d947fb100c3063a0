package util

import android.content.res.Resources

/**
 * dp to px with the screen density, for code that has no Context at hand. Whole-pixel results are rounded.
 */
object DensityUtils {
    private val density: Float get() = Resources.getSystem().displayMetrics.density

    fun dp(dp: Int): Int = dpToPx(dp)

    fun dpToPx(dp: Int): Int = (dp * density + 0.5f).toInt()

    fun dpToPx(dp: Float): Float = dp * density
}
