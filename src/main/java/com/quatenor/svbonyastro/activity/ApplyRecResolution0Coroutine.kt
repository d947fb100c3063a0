/*
 * Sets rec_resolution to 0 through the view model; only on success does it select the first of
 * three resolution options and copy that option's label into the summary view.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView

internal suspend fun TestCamSettingActivity.applyRecResolution0() {
    val result = viewModel.setValueSv("rec_resolution", "0")
    if (result) {
        (findCachedView(com.quatenor.ascy.R.id.lyc11) as ImageView).isSelected = true
        (findCachedView(com.quatenor.ascy.R.id.lyc12) as ImageView).isSelected = false
        (findCachedView(com.quatenor.ascy.R.id.lyc1080x1080) as ImageView).isSelected = false
        (findCachedView(com.quatenor.ascy.R.id.v1) as TextView)
            .setText((findCachedView(com.quatenor.ascy.R.id.lyt11) as TextView).getText())
    }
}
