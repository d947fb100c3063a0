/*
 * Asks the view model to set "rec_resolution" to "2" through setValueSv, while the looping and
 * parking appliers call setValue. On success it updates three marks and the v1 summary.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class ResolutionPresetApplier(private val activity: TestCamSettingActivity) {

    /**
     * 应用 1080x1080 分辨率配置。
     */
    suspend fun apply() {
        val viewModel = activity.viewModel
        // On success lyc1080x1080 becomes the only selected mark of lyc11, lyc12 and lyc1080x1080,
        // and v1 copies lyt1080x1080's text. A false result changes nothing on screen.
        if (viewModel.setValueSv("rec_resolution", "2")) {
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc11) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc12) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc1080x1080) as ImageView).isSelected = true
            (activity.findCachedView(com.quatenor.ascy.R.id.v1) as TextView).text =
                (activity.findCachedView(com.quatenor.ascy.R.id.lyt1080x1080) as TextView).text
        }
    }
}
