package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView button that dims its image while pressed. Only the image alpha changes, so an alpha the caller sets on
 * the view (e.g. for a disabled state) is kept.
 */
open class PressImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        imageAlpha = if (isPressed) 128 else 255
    }
}
