/*
 * Sets SoundRecord to OFF through the view model and updates the screen only when that call
 * returns true; on false the views keep their current state.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import com.quatenor.ascy.R
import com.quatenor.svbonyastro.activity.TestCamSettingActivity
import app.control.TestCamSettingViewModel

/**
 * 录音关闭
 */
suspend fun soundRecordOffTask(activity: TestCamSettingActivity) {
    val viewModel = activity.viewModel
    val sound = viewModel.setValue("SoundRecord","OFF")
    if (sound) {
        // The two icons work as a pair: exactly one ends up selected, and v4 repeats the label of
        // the selected option.
        activity.findViewById<ImageView>(R.id.lyc41).isSelected = true
        activity.findViewById<ImageView>(R.id.lyc42).isSelected = false
        activity.findViewById<TextView>(R.id.v4).text = activity.findViewById<TextView>(R.id.lyt41).text
    }
}
