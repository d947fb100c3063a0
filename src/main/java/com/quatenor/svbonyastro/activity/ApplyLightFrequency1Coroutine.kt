/*
 * Requests light_fre value 1 from the view model and updates the option views only if the request
 * succeeds.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView

internal suspend fun TestCamSettingActivity.applyLightFrequency1() {
    val result = viewModel.setValueSv("light_fre", "1")
    // On failure nothing changes, so the views keep showing the prior setting.
    if (result) {
        (findCachedView(com.quatenor.ascy.R.id.lycItemC1) as ImageView).isSelected = false
        (findCachedView(com.quatenor.ascy.R.id.lycItemC2) as ImageView).isSelected = true
        (findCachedView(com.quatenor.ascy.R.id.v11Light) as TextView)
            .setText((findCachedView(com.quatenor.ascy.R.id.lyt11ItemText2) as TextView).getText())
    }
}
