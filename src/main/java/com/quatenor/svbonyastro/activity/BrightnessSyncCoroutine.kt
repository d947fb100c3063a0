/*
 * Sends the seek bar's progress as the camera brightness and unchecks the auto switch when
 * setParValue reports success, so AutoSwitchBrightnessCoroutine stops resetting it to 50.
 */
package com.quatenor.svbonyastro.activity

import android.widget.SeekBar
import android.widget.Switch
import app.camera.CaseMode
import com.quatenor.ascy.R

/**
 * 处理 SeekBar 的同步逻辑（协程版）。
 *
 * @param bar 触发的 SeekBar。
 * @param activity Activity，用于更新 UI。
 */
class BrightnessSyncCoroutine(
    private val bar: SeekBar?,
    private val activity: ControlActivityFirstGeneration
) {
    suspend fun execute(){
        val brightness = bar?.progress
        val workType = if (activity.viewModel.workMode == CaseMode.CASE_MODE_VIDEO) "NORM_REC" else "PHOTO"
        // For example, progress 70 in photo mode gives type=BRIGHTNESS&-value=70&-workmode=PHOTO;
        // a null bar puts null in the value.
        val query = "type=" + "BRIGHTNESS" + "&-value=" + brightness + "&-workmode=" + workType
        if (activity.viewModel.setParValue("setcamparam.cgi?", query)) {
            activity.findViewById<Switch>(R.id.autoSwitch).setChecked(false)
        }
    }
}
