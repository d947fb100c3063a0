package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class LoopingVideo10MinApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        val container = activity
        // Views update only if setValue returns true. All three marks are rewritten so just one is
        // selected, and v2 copies the matching label.
        if (viewModel.setValue("LoopingVideo", "10MIN")) {
            (container.findCachedView(com.quatenor.ascy.R.id.lyc20) as ImageView).isSelected = false
            (container.findCachedView(com.quatenor.ascy.R.id.lyc21) as ImageView).isSelected = true
            (container.findCachedView(com.quatenor.ascy.R.id.lyc22) as ImageView).isSelected = false
            (container.findCachedView(com.quatenor.ascy.R.id.v2) as TextView).text =
                (container.findCachedView(com.quatenor.ascy.R.id.lyt21) as TextView).text
        }
    }
}
