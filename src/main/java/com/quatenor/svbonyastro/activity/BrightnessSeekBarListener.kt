/*
 * Sends the brightness seek bar's value to the camera only when the user lifts their finger. Touch
 * start stores the current progress in the shared progressRef. Touch stop launches
 * BrightnessSyncCoroutine in the view model's scope, which ties the work to the view model's life;
 * changes during dragging are ignored.
 */
package com.quatenor.svbonyastro.activity

import android.widget.SeekBar
import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 亮度 SeekBar 监听器。
 */
class BrightnessSeekBarListener(
    private val progressRef: Ref.IntRef,
    private val activity: ControlActivityFirstGeneration
) : SeekBar.OnSeekBarChangeListener {

    override fun onStartTrackingTouch(bar: SeekBar?) {
        // 直接设置基本类型的值
        progressRef.element = bar!!.getProgress()
    }

    override fun onStopTrackingTouch(bar: SeekBar?) {
        // 在 ViewModel 的协程作用域中启动协程处理逻辑
        activity.viewModel.viewModelScope.launch {
            BrightnessSyncCoroutine(bar, activity).execute()
        }
    }

    override fun onProgressChanged(
        bar: SeekBar?,
        progress: Int,
        fromUser: Boolean
    ) {
        // 实时值变化，无需处理
    }
}
