/*
 * Writes "OFF" to the "Parking" key through the activity's view model. On a true result it selects
 * lyc31, clears the other three parking marks, and shows lyt31's label in v3.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class ParkingOffApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        // The v3 summary is copied from the row's own label rather than from the value string. The
        // displayed text therefore follows lyt31, not "OFF".
        if (viewModel.setValue("Parking", "OFF")) {
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc31) as ImageView).isSelected = true
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc32) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc33) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc34) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.v3) as TextView).text =
                (activity.findCachedView(com.quatenor.ascy.R.id.lyt31) as TextView).text
        }
    }
}
