/*
 * A FrameLayout that keeps a fixed width-to-height ratio, given by the overridable dimensionRatio,
 * whenever one of its specs is EXACTLY, and measures its children exactly to the remaining content
 * box.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt

/**
 *  Description:     子View内部有比例的<FrameLayout/>
 */
open class DimensionRatioFrameLayout : FrameLayout {
    /**
     * Width divided by height; 1.0 keeps the layout square.
     */
    open val dimensionRatio = 1.0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        when {
            // Exact width is checked first, so it wins when both are exact: width 320 at ratio 0.8
            // gives height 400, and children get 320 and 400 less padding.
            widthMode == MeasureSpec.EXACTLY -> {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val height = (width / dimensionRatio).roundToInt()
                val childWidth = width - paddingLeft - paddingRight
                val childHeight = height - paddingTop - paddingBottom
                setMeasuredDimension(width, height)
                measureChildren(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                )
            }
            heightMode == MeasureSpec.EXACTLY -> {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                // Height 400 at ratio 0.8 gives width 320.
                val width = (height * dimensionRatio).roundToInt()
                val childWidth = width - paddingLeft - paddingRight
                val childHeight = height - paddingTop - paddingBottom
                setMeasuredDimension(width, height)
                measureChildren(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
                )
            }
            else -> {
                // When neither spec is EXACTLY, such as AT_MOST or UNSPECIFIED on both, the ratio
                // is not applied.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

}
