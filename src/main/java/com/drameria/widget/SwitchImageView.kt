/*
 * Implements Checkable on an image view by reusing the view's selected state, so setChecked,
 * isChecked and toggle all read or write isSelected, and any state_selected drawables follow the
 * checked value.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable

import androidx.appcompat.widget.AppCompatImageView

class SwitchImageView : AppCompatImageView, Checkable {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun isChecked(): Boolean {
        return isSelected
    }

    override fun setChecked(checked: Boolean) {
        isSelected = checked
    }

    override fun toggle() {
        isChecked = !isChecked
    }
}
