/*
 * Sets "LoopingVideo" to "5MIN" through the activity's view model. Only if that returns true does
 * it mark lyc20 as the chosen row and show lyt20's label in v2.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class LoopingVideo5MinApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        // Each cast throws if findCachedView returns null or a view of another type. The layout
        // must therefore hold all five ids before this runs.
        if (viewModel.setValue("LoopingVideo", "5MIN")) {
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc20) as ImageView).isSelected = true
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc21) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc22) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.v2) as TextView).text =
                (activity.findCachedView(com.quatenor.ascy.R.id.lyt20) as TextView).text
        }
    }
}
