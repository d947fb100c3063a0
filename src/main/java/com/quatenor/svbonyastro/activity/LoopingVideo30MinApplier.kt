/*
 * Stores "30MIN" under "LoopingVideo" through the activity's view model. On a true result it
 * selects lyc22, clears lyc20 and lyc21, and copies lyt22's text into v2.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class LoopingVideo30MinApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        // All three marks are written on every success, so the previous choice is always unmarked.
        // A false result skips the screen update entirely.
        if (viewModel.setValue("LoopingVideo", "30MIN")) {
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc20) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc21) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc22) as ImageView).isSelected = true
            (activity.findCachedView(com.quatenor.ascy.R.id.v2) as TextView).text =
                (activity.findCachedView(com.quatenor.ascy.R.id.lyt22) as TextView).text
        }
    }
}
