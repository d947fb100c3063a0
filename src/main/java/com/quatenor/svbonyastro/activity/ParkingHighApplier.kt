package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView
import app.control.TestCamSettingViewModel

class ParkingHighApplier(private val activity: TestCamSettingActivity) {

    suspend fun apply() {
        val viewModel = activity.viewModel
        val container = activity
        // A false return from setValue leaves every view as it was. Otherwise all four marks are
        // reset so only the fourth is selected.
        if (viewModel.setValue("Parking", "High")) {
            (container.findCachedView(com.quatenor.ascy.R.id.lyc31) as ImageView).isSelected = false
            (container.findCachedView(com.quatenor.ascy.R.id.lyc32) as ImageView).isSelected = false
            (container.findCachedView(com.quatenor.ascy.R.id.lyc33) as ImageView).isSelected = false
            (container.findCachedView(com.quatenor.ascy.R.id.lyc34) as ImageView).isSelected = true
            (container.findCachedView(com.quatenor.ascy.R.id.v3) as TextView).text =
                (container.findCachedView(com.quatenor.ascy.R.id.lyt34) as TextView).text
        }
    }
}
