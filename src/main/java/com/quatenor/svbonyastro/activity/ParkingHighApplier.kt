/*
 * Writes "High" to the "Parking" key through the activity's view model. When that returns true, it
 * updates the four parking marks and the v3 summary to match. The Off, Low and Middle appliers in
 * this package write these same views.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class ParkingHighApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        // Only lyc34 ends up selected and lyc31 to lyc33 are cleared, so whichever option was
        // shown before is unmarked. v3 takes lyt34's text.
        if (viewModel.setValue("Parking", "High")) {
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc31) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc32) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc33) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc34) as ImageView).isSelected = true
            (activity.findCachedView(com.quatenor.ascy.R.id.v3) as TextView).text =
                (activity.findCachedView(com.quatenor.ascy.R.id.lyt34) as TextView).text
        }
    }
}
