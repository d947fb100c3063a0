/*
 * A VideoView whose measured size comes only from the parent's specs.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

class CustomVideoView : VideoView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    // 直接使用父布局给出的尺寸，不按视频比例缩放
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // getDefaultSize with 0 returns the spec size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED, so the video's own size plays no part.
        val widthMeasure = View.getDefaultSize(0, widthMeasureSpec)
        val heightMeasure = View.getDefaultSize(0, heightMeasureSpec)
        setMeasuredDimension(widthMeasure, heightMeasure)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    )
}
