/*
 * A shutter button that shows one of three icons read from XML attributes, chosen from two flags:
 * capture mode and working. setCapture picks the capture or record icon, and it throws while
 * working. setWorking switches between the recording and record icons only outside capture mode,
 * so in capture mode the icon stays the same. dispatchTouchEvent drops a press that starts within
 * 500 ms of the previous release.
 */
package com.drameria.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

/**
 * 快门按钮
 */
class ShutterActionButton : PressImageView {
    /**
     * 是否处于拍照模式
     */
    private var capturing = false

    /**
     * 是否处于工作状态
     */
    private var working = false

    /**
     * 录制中图标
     */
    private var recordingIconRes = -1

    /**
     * 录像图标
     */
    private var recordIconRes = -1

    /**
     * 拍照图标
     */
    private var captureIconRes = -1

    /**
     * 上次操作时间（用于防抖）
     */
    private var lastActionTime: Long = 0

    /**
     * 防抖延迟时间（毫秒）
     */
    private val debounceMillis = 500

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val a = context.obtainStyledAttributes(
            attrs,
            R.styleable.ShutterActionButton, defStyleAttr, 0
        )
        recordingIconRes =
            a.getResourceId(R.styleable.ShutterActionButton_icon_recording, recordingIconRes)
        recordIconRes = a.getResourceId(R.styleable.ShutterActionButton_icon_record, recordIconRes)
        captureIconRes = a.getResourceId(R.styleable.ShutterActionButton_icon_capture, captureIconRes)
        a.recycle()
        // Both flags start false, so the record icon matches the initial state.
        setImageResource(recordIconRes)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun isCapturing(): Boolean {
        return capturing
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                val now = System.currentTimeMillis()
                // lastActionTime is set on release, so the window counts from the previous
                // ACTION_UP. A release at t=1000 rejects a press at t=1500 and accepts one at
                // t=1501. Returning false on ACTION_DOWN stops the rest of that gesture from being
                // delivered here, so a rejected press never updates lastActionTime.
                if (now - lastActionTime <= debounceMillis) {
                    // 防抖：忽略过快操作
                    return false
                }
            }
            MotionEvent.ACTION_UP -> {
                lastActionTime = System.currentTimeMillis()
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    fun isWorking(): Boolean {
        return working
    }

    fun dpToPx(dp: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            resources.displayMetrics
        )
    }

    /**
     * 设置是否拍照模式
     */
    fun setCapture(isCapture: Boolean) {
        // The mode cannot change while working, so callers must call setWorking(false) first or
        // handle the exception.
        if (working) {
            throw IllegalStateException("处于工作状态 不能切换到拍照模式 isWorking=" + working)
        }
        capturing = isCapture
        setImageResource(if (isCapture) captureIconRes else recordIconRes)
    }

    /**
     * 设置是否处于工作状态
     */
    fun setWorking(working: Boolean) {
        this.working = working
        if (!capturing) {
            setImageResource(if (working) recordingIconRes else recordIconRes)
        }
    }
}
