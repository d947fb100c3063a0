/*
 * Stores "10MIN" under the "LoopingVideo" key through the activity's view model. Only when that
 * call returns true does it update the screen: the three option marks and the v2 summary text.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class LoopingVideo10MinApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        // lyc21 is selected and lyc20 and lyc22 are cleared, so exactly one mark stays on. v2 then
        // copies lyt21's text. A false result leaves every view as it was.
        if (viewModel.setValue("LoopingVideo", "10MIN")) {
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc20) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc21) as ImageView).isSelected = true
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc22) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.v2) as TextView).text =
                (activity.findCachedView(com.quatenor.ascy.R.id.lyt21) as TextView).text
        }
    }
}
