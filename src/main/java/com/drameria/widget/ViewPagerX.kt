/*
 * A ViewPager whose touch paging can be switched off. While userInputEnabled is false it neither
 * intercepts nor handles touch events, so swipes do not page it and its children still receive the
 * touches.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * Only this two-argument constructor exists, so code that creates the view directly must pass an
 * AttributeSet, which may be null.
 */
class ViewPagerX(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    private var userInputEnabled = true

    fun isUserInputEnabled(): Boolean {
        return userInputEnabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (!userInputEnabled) {
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (!userInputEnabled) {
            return false
        }
        return super.onTouchEvent(ev)
    }

    fun setUserInputEnabled(enabled: Boolean) {
        userInputEnabled = enabled
    }
}
