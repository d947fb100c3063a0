/*
 * Requests light_fre value 0 from the view model and updates the option views only if the request
 * succeeds.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView

internal suspend fun TestCamSettingActivity.applyLightFrequency0() {
    val result = viewModel.setValueSv("light_fre", "0")
    // On failure the views keep their previous selection and label.
    if (result) {
        (findCachedView(com.quatenor.ascy.R.id.lycItemC1) as ImageView).isSelected = true
        (findCachedView(com.quatenor.ascy.R.id.lycItemC2) as ImageView).isSelected = false
        (findCachedView(com.quatenor.ascy.R.id.v11Light) as TextView)
            .setText((findCachedView(com.quatenor.ascy.R.id.lyt11ItemText1) as TextView).getText())
    }
}
