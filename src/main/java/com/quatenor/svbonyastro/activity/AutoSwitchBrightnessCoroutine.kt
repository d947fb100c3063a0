/*
 * When the auto switch is checked, resets camera brightness to 50. It sends a setcamparam.cgi
 * request tagged NORM_REC in video mode or PHOTO otherwise, and then moves the luminance seek bar
 * to 50; with the switch off it does nothing.
 */
package com.quatenor.svbonyastro.activity

import android.widget.Switch
import app.camera.CaseMode
import com.quatenor.ascy.R
import com.quatenor.svbonyastro.myWidget.MySeekBar

class AutoSwitchBrightnessCoroutine(private val activity: ControlActivityFirstGeneration) {
    suspend fun execute() {
        if (!activity.findViewById<Switch>(R.id.autoSwitch).isChecked) {
            return
        }
        System.out.println("sdghifusghuisdgh  2")
        val workType = if (activity.viewModel.workMode == CaseMode.CASE_MODE_VIDEO) "NORM_REC" else "PHOTO"
        val query = "type=" + "BRIGHTNESS" + "&-value=" + "50" + "&-workmode=" + workType
        // The result is not checked, so the seek bar is set to 50 whether or not the request
        // succeeds.
        activity.viewModel.setParValue("setcamparam.cgi?", query)
        activity.findViewById<MySeekBar>(R.id.SeekBarLuminance).setProgress(50)
    }
}
