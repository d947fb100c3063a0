/*
 * A ConstraintLayout that reads a ratio string from its layout_constraintDimensionRatio attribute
 * and rewrites its own measure specs so one side follows the other. The constructor parses the
 * string into dimensionRatioSide and dimensionRatio, and onMeasure picks its branch from the side.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 *  Description:     约束比例，内部有自动计算宽度和高度，不需要像平常使用子View的宽高
 */
class DimensionRatioConstraintLayout : ConstraintLayout {

    private var dimensionRatio: Float = 1.0f
    /**
     * 0 means no ratio, 1 means height follows width, 2 means width follows height.
     */
    private var dimensionRatioSide: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        val styleable = R.styleable.DimensionRatioConstraintLayout
        val typedArray = context.obtainStyledAttributes(attributeSet, styleable, defStyleAttr, 0)
        val ratio =
            typedArray.getString(R.styleable.DimensionRatioConstraintLayout_layout_constraintDimensionRatio)
        if (!ratio.isNullOrEmpty()) {
            // Only an "H" or "W" first character picks a side; a string such as "16:9" leaves side
            // 0, so the ratio is never applied.
            val side = ratio.substring(0, 1)
            dimensionRatioSide = if (side == "H") {
                1
            } else if (side == "W") {
                2
            } else {
                0
            }
            val colonIndex: Int = ratio.indexOf(':')
            if (colonIndex > 0) {
                // If a number fails to parse, dimensionRatio stays 1.0 while the chosen side stays
                // set, so the view measures square.
                try {
                    // Numbers start at index 2, after the side letter and comma. For "W,4:3", a is
                    // 4, b is 3 and the ratio is 4/3; for H the fraction is flipped so it always
                    // multiplies the known side.
                    val numberA: String = ratio.substring(2, colonIndex)
                    val a: Float = numberA.toFloat()
                    val numberB: String = ratio.substring(colonIndex + 1)
                    val b: Float = numberB.toFloat()
                    dimensionRatio =
                        if (dimensionRatioSide == 1) abs(b / a) else abs(a / b)
                } catch (e: Exception) {
                }
            }
        }
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (dimensionRatioSide) {
            1 -> {
                val width = MeasureSpec.getSize(widthMeasureSpec)
                val widthMode = MeasureSpec.getMode(widthMeasureSpec)
                val heightMode = MeasureSpec.getMode(heightMeasureSpec)
                // Height follows the spec's width size whatever its mode: width 320 with "H,16:9"
                // gives 180. The parent's modes are kept; ConstraintLayout takes the padding off for
                // its children itself.
                val height = (width * dimensionRatio).roundToInt()
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, widthMode),
                    MeasureSpec.makeMeasureSpec(height, heightMode)
                )
            }
            2 -> {
                val height = MeasureSpec.getSize(heightMeasureSpec)
                // Width follows the spec's height size whatever its mode: height 300 with "W,4:3"
                // gives 400. A spec size of 0, as UNSPECIFIED may give, yields 0 for the derived
                // side.
                val width = (height * dimensionRatio).roundToInt()
                val widthMode = MeasureSpec.getMode(widthMeasureSpec)
                val heightMode = MeasureSpec.getMode(heightMeasureSpec)
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(width, widthMode),
                    MeasureSpec.makeMeasureSpec(height, heightMode)
                )
            }
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
