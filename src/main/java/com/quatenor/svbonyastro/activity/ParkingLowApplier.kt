/*
 * Writes "Low" to the "Parking" key through the activity's view model. On a true result it moves
 * the selection among the four parking marks to lyc32 and shows lyt32's label in v3.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class ParkingLowApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        // Example: after "High" was applied, lyc34 is on. Applying "Low" successfully turns lyc34
        // off and lyc32 on. A false result keeps lyc34 on.
        if (viewModel.setValue("Parking", "Low")) {
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc31) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc32) as ImageView).isSelected = true
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc33) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc34) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.v3) as TextView).text =
                (activity.findCachedView(com.quatenor.ascy.R.id.lyt32) as TextView).text
        }
    }
}
