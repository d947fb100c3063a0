/*
 * Draws one bitmap with its top-left corner at a given point in the view's own coordinates.
 * setPoint stores the bitmap and the position and then requests a redraw. Until setPoint is
 * called, onDraw paints nothing beyond the base View.
 */
package com.drameria.widget.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * 自定义标记点
 */
class PointView : View {
    private var bitmap: Bitmap? = null
    private var pointX = 0f
    private var pointY = 0f

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    fun setPoint(bitmap: Bitmap, pointX: Float, pointY: Float) {
        this.bitmap = bitmap
        this.pointX = pointX
        this.pointY = pointY
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Copying the property to a local lets the null check smart-cast it for drawBitmap.
        val bitmap = this.bitmap
        if (bitmap != null && canvas != null) canvas.drawBitmap(bitmap, pointX, pointY, null)
    }
}
