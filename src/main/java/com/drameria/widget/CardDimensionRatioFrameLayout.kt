/*
 * A FrameLayout that clips itself and its children to a rounded rectangle and derives one side
 * from the other through a width-to-height ratio when that side's spec is EXACTLY.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.roundToInt
import util.DensityUtils

/**
 *  Description:     卡片比例布局，默认比例1:1,圆角10dp
 */
open class CardDimensionRatioFrameLayout : FrameLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    /**
     * Subclasses override these: dimensionRatio is width divided by height, cornerSize is in dp
     * and turned into px for the outline.
     */
    open val dimensionRatio = 1.0f
    open val cornerSize = 10f

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        clipToOutline = true
        outlineProvider = RoundOutlineProvider(DensityUtils.dpToPx(cornerSize))
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // An exact width wins even when height is exact too: width 300 with ratio 1.5 gives height
        // 200, and children are measured exactly at those sizes less padding.
        if (widthMode == MeasureSpec.EXACTLY) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            val height = (width / dimensionRatio).roundToInt()
            val childWidth = width - paddingLeft - paddingRight
            val childHeight = height - paddingTop - paddingBottom
            setMeasuredDimension(width, height)
            measureChildren(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            )
        } else if (heightMode == MeasureSpec.EXACTLY) {
            val height = MeasureSpec.getSize(heightMeasureSpec)
            // Height 200 with ratio 1.5 gives width 300.
            val width = (height * dimensionRatio).roundToInt()
            val childWidth = width - paddingLeft - paddingRight
            val childHeight = height - paddingTop - paddingBottom
            setMeasuredDimension(width, height)
            measureChildren(
                MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
            )
        } else {
            // With neither side exact the ratio is ignored and plain FrameLayout measuring
            // applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
