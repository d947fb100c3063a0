/*
 * Drives three custom widgets directly, with hand-built touch events and main looper time. The
 * SlideLayout test feeds down, move, up or cancel events and settles each animation before it
 * reads scrollX. ExpandView needs real view animations, switched on around it and off again after.
 * DimensionRatioConstraintLayout is measured with exact sizes and padding.
 */
package com.drameria.widget

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

    /** Content 300 wide, menu 200 wide; the layout shows 300. */
    private fun slideLayout() = SlideLayout(activity).apply {
        // Content first, then the menu, so scrollX 200 means the menu is fully shown.
        addView(View(activity), ViewGroup.LayoutParams(300, 50))
        addView(View(activity), ViewGroup.LayoutParams(200, 50))
        FrameLayout(activity).addView(this)
        measure(exactly(300), exactly(50))
        layout(0, 0, 300, 50)
    }

    /**
     * y defaults to 25, the middle of the 50-high layout, so only x moves unless a test passes y.
     */
    private fun SlideLayout.touch(action: Int, x: Int, y: Int = 25) =
        dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x.toFloat(), y.toFloat(), 0))

    /** Lets the open or close animation run to its end, as the frames after a release would. */
    private fun SlideLayout.settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SlideLayout.SCROLL_DURATION * 2L))
        // A scroller's position is applied in computeScroll, which normally runs on draw; calling
        // it here applies the finished position.
        computeScroll()
    }

    @Test
    fun slideLayoutDragsOnFromWhereTheLastAnimationEnded() {
        val slide = slideLayout()
        // Released past half the menu: the menu opens fully; the next drag right by 50 starts from open.
        slide.touch(MotionEvent.ACTION_DOWN, 250)
        // Dragging from 250 to 130 pulls the menu out by 120, past half of its 200, so the release
        // opens it to 200.
        slide.touch(MotionEvent.ACTION_MOVE, 130)
        slide.touch(MotionEvent.ACTION_UP, 130)
        slide.settle()
        assertEquals(200, slide.scrollX)
        slide.touch(MotionEvent.ACTION_DOWN, 100)
        // Right by 50 from open gives 200 - 50 = 150.
        slide.touch(MotionEvent.ACTION_MOVE, 150)
        assertEquals(150, slide.scrollX)
        slide.touch(MotionEvent.ACTION_UP, 150)
        slide.settle()

        // A vertical swipe over the open menu closes it (the list takes the gesture); the next drag starts from closed.
        slide.touch(MotionEvent.ACTION_DOWN, 100)
        // Moves 55 down and 0 across, a vertical gesture; the cancel that follows stands for the
        // list taking it over.
        slide.touch(MotionEvent.ACTION_MOVE, 100, 80)
        slide.touch(MotionEvent.ACTION_CANCEL, 100, 80)
        slide.settle()
        assertEquals(0, slide.scrollX)
        slide.touch(MotionEvent.ACTION_DOWN, 100)
        slide.touch(MotionEvent.ACTION_MOVE, 50)
        // Left by 50 from closed gives exactly 50, so the close left no offset behind.
        assertEquals(50, slide.scrollX)
    }

    @Test
    fun expandViewShowsItsContentOnATapOfTheHeader() {
        // Animations run as on a device: only on views that are drawn.
        ShadowView.setUseRealViewAnimations(true)
        try {
            val expand = ExpandView(activity)
            expand.addView(FrameLayout(activity))
            expand.addView(FrameLayout(activity))
            // initViews runs only once both children are in.
            expand.initViews()
            // Attached to the window so it is drawn and the real animation can run.
            activity.setContentView(expand)
            expand.header.performClick()
            // A second of looper time lets the expand animation finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(View.VISIBLE, expand.content.visibility)
        } finally {
            // Resets the global switch so later tests get Robolectric's default.
            ShadowView.setUseRealViewAnimations(false)
        }
    }

    @Test
    fun dimensionRatioConstraintLayoutTakesTheSizeItIsGivenWithPadding() {
        // Each size is 16:9, yet with 10 px padding the inner area is 300 by 160 or 140 by 70; the
        // measured size must still equal the one given.
        for ((ratio, width, height) in listOf(Triple("H,16:9", 320, 180), Triple("W,16:9", 160, 90))) {
            val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.layout_constraintDimensionRatio, ratio).build()
            val layout = DimensionRatioConstraintLayout(activity, attrs).apply { setPadding(10, 10, 10, 10) }
            layout.measure(exactly(width), exactly(height))
            assertEquals(width to height, layout.measuredWidth to layout.measuredHeight)
        }
    }
}
