/*
 * Gives press feedback by resetting the whole row's alpha on every drawable state change,
 * including press and release.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * LinearLayout row that shows itself half transparent while pressed.
 */
open class PressLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // This sets the view alpha, so any alpha a caller set, such as for a disabled state, is
        // overwritten on the next state change.
        alpha = if (isPressed) 0.5f else 1f
    }
}
