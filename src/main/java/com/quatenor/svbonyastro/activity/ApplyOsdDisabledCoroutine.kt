/*
 * Turns the osd setting off by sending 0 through the view model, then on success selects the
 * second OSD option and shows its label in the summary.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView

internal suspend fun TestCamSettingActivity.applyOsdDisabled() {
    val result = viewModel.setValueSv("osd", "0")
    if (result) {
        (findCachedView(com.quatenor.ascy.R.id.lyOSDItemC1) as ImageView).isSelected = false
        (findCachedView(com.quatenor.ascy.R.id.ly2OSDItemC2) as ImageView).isSelected = true
        (findCachedView(com.quatenor.ascy.R.id.v12OSD) as TextView)
            .setText((findCachedView(com.quatenor.ascy.R.id.lyt12OSDItemText2) as TextView).getText())
    }
}
