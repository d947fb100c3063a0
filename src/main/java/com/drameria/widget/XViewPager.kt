/*
 * A ViewPager with a scrollEnabled flag. When the flag is false, onInterceptTouchEvent and
 * onTouchEvent both return false, so the pager ignores swipes and leaves touches to its children.
 * When it is true, the pager behaves as a plain ViewPager.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * Function:自定义ViewPager
 */
class XViewPager : ViewPager {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Starts true, so touch paging works until setScrollEnable(false) is called.
     */
    private var scrollEnabled = true

    fun getScrollEnable(): Boolean {
        return scrollEnabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (!scrollEnabled) false else super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (!scrollEnabled) false else super.onTouchEvent(ev)
    }

    fun setScrollEnable(scrollEnable: Boolean) {
        scrollEnabled = scrollEnable
    }
}
