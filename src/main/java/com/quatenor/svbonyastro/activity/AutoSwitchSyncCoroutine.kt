package com.quatenor.svbonyastro.activity

import android.os.Handler
import android.view.View
import android.widget.Switch
import com.quatenor.ascy.R

internal suspend fun ControlActivity.autoSwitchSync() {
    val autoSwitch = findViewById<View>(R.id.autoSwitch) as Switch
    if (!autoSwitch.isChecked) {
        val autoOff = viewModel.setParValue("isp_auto", "0")
        // If the device refuses to turn auto off, the switch goes back on, and the controls and
        // cached values are left untouched.
        if (!autoOff) {
            autoSwitch.isChecked = true
            return
        }
        updateAutoControls(false)
        // Restore the cached manual values one by one
        for ((key, value) in settingsCache) {
            // Cached manual values are resent one at a time, each as an integer string.
            viewModel.setParValue(key, value.toInt().toString())
        }
        refreshSettings()
    } else {
        println("sdghifusghuisdgh  2")
        val autoOn = viewModel.setParValue("isp_auto", "1")
        if (autoOn) {
            updateAutoControls(true)
            // After auto is enabled, parameters are reread 100 ms later rather than at once.
            Handler().postDelayed(Runnable { refreshSettings() }, 100L)
        } else autoSwitch.isChecked = false
    }
}
