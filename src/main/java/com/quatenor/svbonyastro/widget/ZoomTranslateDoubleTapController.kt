package com.quatenor.svbonyastro.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.FrameLayout
import event.MessageEvent
import org.greenrobot.eventbus.EventBus

/**
 * Frame around the live view (its first child): zooms that child (setZoomLevel, pinch, double tap), pans it while zoomed
 * and keeps it inside this frame. A single tap posts MessageEvent code 5, which the control screens answer by showing or
 * hiding their overlays.
 */
class ZoomTranslateDoubleTapController @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface ZoomListener

    private var zoomLevel = 1f

    /** The control screens register here; taps reach them through EventBus, so nothing is kept. */
    fun setOnClickListenerEvent(listener: ZoomListener) {}

    fun setZoomLevel(level: Float) {
        zoomLevel = level.coerceIn(1f, 4f)
        getChildAt(0)?.apply {
            scaleX = zoomLevel
            scaleY = zoomLevel
        }
        panBy(0f, 0f)
    }

    /** Moves the zoomed child, never further than the part that lies outside this frame. */
    private fun panBy(dx: Float, dy: Float) {
        val child = getChildAt(0) ?: return
        val maxX = (zoomLevel - 1f) * child.width / 2f
        val maxY = (zoomLevel - 1f) * child.height / 2f
        child.translationX = (child.translationX + dx).coerceIn(-maxX, maxX)
        child.translationY = (child.translationY + dy).coerceIn(-maxY, maxY)
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            setZoomLevel(zoomLevel * detector.scaleFactor)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            EventBus.getDefault().post(MessageEvent<String>(5))
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            setZoomLevel(if (zoomLevel > 1f) 1f else 2f)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            panBy(-distanceX, -distanceY)
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        return true
    }
}
