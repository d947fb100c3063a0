/*
 * Android view helpers: dp, sp and px conversions, an enabled flag shown through alpha, touch
 * feedback, lifecycle-bound delayed posts, immersive layout, Toast shortcuts and a click throttle
 * whose last-run times live in the file-level lastClickTimes map, keyed by view id.
 */
package com.drameria.common.ex

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 所有需要防重复点击的View生成一个唯一的code，保存最后点击时的时间
 */
val lastClickTimes = HashMap<Int, Long>()

/**
 * dp值转换为px
 */
fun dpToPx(context: Context, dpValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before toInt rounds to nearest for non-negative input: 10dp at density 2.75 gives
    // 27.5 + 0.5 = 28.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * 是否可用，设置时以透明度表示状态
 */
var View.enable: Boolean
    get() {
        return isEnabled
    }
    set(value) {
        if (isEnabled == value) {
            return
        }
        isEnabled = value
        alpha = if (value) 1.0f else 0.5f
    }

/**
 * 绑定生命周期的Runnable式延迟执行，在lifecycle为 Lifecycle#DESTROYED 時自动取消
 */
fun View.postDelayedWithLifecycle(delayMillis: Long, lifecycle: Lifecycle, block: Runnable) {
    // On ON_DESTROY a still-pending block is dropped; the observer stays registered until then
    // even after the block has run.
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeCallbacks(block)
                source.lifecycle.removeObserver(this)
            }
        }
    })
    postDelayed(block, delayMillis)
}

/**
 * px值转换为dp
 */
fun pxToDp(context: Context, pxValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}

/**
 * px值转换为sp
 */
fun pxToSp(context: Context, pxValue: Float): Int {
    // Uses scaledDensity, so the result follows the user's font scale as well as screen density.
    val scaledDensity = context.resources.displayMetrics.scaledDensity
    return (pxValue / scaledDensity + 0.5f).toInt()
}

/**
 * View的按钮效果处理
 */
@SuppressLint("ClickableViewAccessibility")
fun View.setTouchAlphaFeedback() {
    setOnTouchListener { v, event -> onTouchAlpha(v, event) }
}

fun onTouchAlpha(v: View, event: MotionEvent): Boolean {
    when (event.action) {
        MotionEvent.ACTION_DOWN ->
            v.setAlpha(0.5f)

        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP ->
            v.setAlpha(1.0f)
    }
    // Returning false leaves the touch unconsumed, so click handling still runs; ACTION_MOVE and
    // other actions keep the current alpha.
    return false
}

/**
 * sp值转换为px
 */
fun spToPx(context: Context, spValue: Float): Int {
    val scaledDensity = context.resources.displayMetrics.scaledDensity
    return (spValue * scaledDensity + 0.5f).toInt()
}

/**
 * 全屏模式
 */
fun Activity.setImmersiveFullScreen() {
    // These flags let content draw under the status and navigation bars without hiding them; the
    // bars are then made transparent.
    window.decorView.systemUiVisibility =
        (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    window.navigationBarColor = Color.TRANSPARENT
    window.statusBarColor = Color.TRANSPARENT
}

/**
 * A gravity of -1 keeps the Toast's default position; any other value is applied with zero
 * offsets.
 */
fun Activity.showToast(resId: Int, gravity: Int = -1): Unit {
    val toast = Toast.makeText(this, resId, Toast.LENGTH_SHORT)
    if (gravity != -1) toast.setGravity(gravity, 0, 0)
    toast.show()
}

/**
 * 简化Toast
 */
fun Context.showToastRes(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

/**
 * Both the extension above and this function compile to a static showToastRes(Context, int), so
 * this one needs another JVM name.
 */
@JvmName("showToastResFor")
fun showToastRes(context: Context, resId: Int) = context.showToastRes(resId)

fun Context.showToastMessage(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Fragment.showFragmentToast(resId: Int, gravity: Int = -1) {
    val toast = Toast.makeText(requireContext(), resId, Toast.LENGTH_SHORT)
    if (gravity != -1) toast.setGravity(gravity, 0, 0)
    toast.show()
}

fun Fragment.showFragmentToastMessage(msg: String) {
    Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
}

/**
 * 防重复点击事件扩展
 */
fun View.onThrottledClick(block: () -> Unit, interval: Long = 1000) {
    // Runs block right away when allowed, so it is meant to be called from inside a click handler.
    // With the default 1000 ms: runs at t=5000, skips at 5800, runs at 6001. Views sharing an id
    // share one entry.
    if (lastClickTimes.containsKey(id)) {
        val lastClickTime = lastClickTimes[id] ?: 0L
        if (System.currentTimeMillis() - lastClickTime > interval) {
            lastClickTimes[id] = System.currentTimeMillis()
            block.invoke()
        }
    } else {
        lastClickTimes[id] = System.currentTimeMillis()
        block.invoke()
    }
}
