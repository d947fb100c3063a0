/*
 * Draws a flat horizontal progress bar as two rounded rectangles: a full-size background, and over
 * it a bar whose width is the view width times percent. percent is kept as progress divided by max
 * and is recomputed by setProgress and setMax. Each setter calls invalidate, so the next draw
 * picks up the change. Colours, max, starting progress and corner radius can come from XML, and
 * the bar uses a grey colour while the view is disabled.
 */
package com.drameria.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 高度可自定义颜色的横向进度条
 */
class SimpleHorizontalProgress : View {
    /**
     * 背景颜色
     */
    private var backgroundColor = Color.WHITE

    /**
     * 进度条颜色
     */
    private var progressColor = Color.BLACK

    /**
     * 禁用时进度条颜色
     */
    private var disabledProgressColor = Color.GRAY

    /**
     *圆角半径
     */
    private var cornerRadius = 0f

    /**
     * 进度值
     */
    private var progress = 0

    /**
     *最大进度
     */
    private var max = 100
    private val paint = Paint()
    private var percent = 0f

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        paint.isAntiAlias = true
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.SimpleHorizontalProgress, defStyleAttr, 0
        )
        backgroundColor = a.getColor(R.styleable.SimpleHorizontalProgress_android_color, backgroundColor)
        progressColor = a.getColor(R.styleable.SimpleHorizontalProgress_colorProgress, progressColor)
        // max is read before the initial progress, so setProgress checks the XML progress against
        // the XML max rather than the default of 100.
        max = a.getInteger(R.styleable.SimpleHorizontalProgress_android_max, max)
        setProgress(a.getInteger(R.styleable.SimpleHorizontalProgress_android_progress, progress))
        cornerRadius = a.getDimension(R.styleable.SimpleHorizontalProgress_cornerRadius, cornerRadius)
        a.recycle()
    }

    /**
     * Example: progress 30, max 100 and width 200 give percent 0.3, so the bar is 60 px wide from
     * the left edge, with the same corner radius as the background.
     */
    protected fun drawProgress(canvas: Canvas) {
        paint.color = backgroundColor
        canvas.drawRoundRect(
            0f, 0f, width.toFloat(), height.toFloat(), cornerRadius,
            cornerRadius, paint
        )
        paint.color = if (!isEnabled) disabledProgressColor else progressColor
        canvas.drawRoundRect(
            0f, 0f, percent * width, height.toFloat(), cornerRadius,
            cornerRadius, paint
        )
    }

    fun setColors(backgroundColor: Int, progressColor: Int) {
        this.backgroundColor = backgroundColor
        this.progressColor = progressColor
        invalidate()
    }

    /**
     * Running after super.draw puts the bar on top of everything View.draw paints.
     */
    public override fun draw(canvas: Canvas) {
        super.draw(canvas)
        drawProgress(canvas)
    }

    /**
     * 获取进度最大值
     */
    fun getMax(): Int {
        return max
    }

    /**
     * 获取进度比例
     */
    fun getPercent(): Float {
        return percent
    }

    /**
     * 获取进度值
     */
    fun getProgress(): Int {
        return progress
    }

    /**
     * 设置背景颜色
     */
    fun setColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
        invalidate()
    }

    /**
     * 设置进度条颜色
     */
    fun setColorProgress(progressColor: Int) {
        this.progressColor = progressColor
        invalidate()
    }

    /**
     * 设置圆角半径
     */
    fun setCornerRadius(cornerRadius: Float) {
        this.cornerRadius = cornerRadius
        invalidate()
    }

    /**
     * 设置进度最大值
     */
    fun setMax(max: Int) {
        // percent follows the new max at once, and the bar is redrawn.
        this.max = max
        percent = progress.toFloat() / max
        invalidate()
    }

    /**
     * 设置进度值
     */
    fun setProgress(progress: Int) {
        // A value above max is dropped, and the previous progress and percent are kept. A value
        // equal to max fills the whole width.
        if (progress <= max) {
            this.progress = progress
            percent = progress.toFloat() / max
            invalidate()
        }
    }
}
