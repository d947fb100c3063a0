/*
 * Sets SoundRecord to ON through the view model and updates the screen only when that call returns
 * true; on false the views keep their current state.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import com.quatenor.ascy.R
import com.quatenor.svbonyastro.activity.TestCamSettingActivity
import app.control.TestCamSettingViewModel

/**
 * 录音开启
 */
suspend fun soundRecordOnTask( activity: TestCamSettingActivity) {
    val viewModel = activity.viewModel
    val sound = viewModel.setValue("SoundRecord","ON")
    if (sound) {
        // This mirrors the off task: the second icon is selected, the first is cleared, and v4
        // takes the second label.
        activity.findViewById<ImageView>(R.id.lyc41).isSelected = false
        activity.findViewById<ImageView>(R.id.lyc42).isSelected = true
        activity.findViewById<TextView>(R.id.v4).text = activity.findViewById<TextView>(R.id.lyt42).text
    }
}
