/*
 * Sets rec_resolution to 1 through the view model and, on success, selects the second resolution
 * option and copies its label into the summary view.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView

internal suspend fun TestCamSettingActivity.applyRecResolution1() {
    val result = viewModel.setValueSv("rec_resolution", "1")
    if (result) {
        (findCachedView(com.quatenor.ascy.R.id.lyc11) as ImageView).isSelected = false
        (findCachedView(com.quatenor.ascy.R.id.lyc12) as ImageView).isSelected = true
        (findCachedView(com.quatenor.ascy.R.id.lyc1080x1080) as ImageView).isSelected = false
        (findCachedView(com.quatenor.ascy.R.id.v1) as TextView)
            .setText((findCachedView(com.quatenor.ascy.R.id.lyt12) as TextView).getText())
    }
}
