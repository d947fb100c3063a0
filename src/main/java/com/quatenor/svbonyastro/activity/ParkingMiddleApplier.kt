/*
 * Writes "Middle" to the "Parking" key through the activity's view model. Only when that returns
 * true does it select lyc33 among the four parking marks and copy lyt33's text into v3.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class ParkingMiddleApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        // All four marks are set on each success, not just the new one, so the order in which
        // parking appliers run never leaves two marks selected.
        if (viewModel.setValue("Parking", "Middle")) {
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc31) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc32) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc33) as ImageView).isSelected = true
            (activity.findCachedView(com.quatenor.ascy.R.id.lyc34) as ImageView).isSelected = false
            (activity.findCachedView(com.quatenor.ascy.R.id.v3) as TextView).text =
                (activity.findCachedView(com.quatenor.ascy.R.id.lyt33) as TextView).text
        }
    }
}
