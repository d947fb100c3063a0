/*
 * Turns the osd setting on by sending 1 through the view model; on success it selects the first
 * OSD option and shows its label.
 */
package com.quatenor.svbonyastro.activity

import android.widget.ImageView
import android.widget.TextView

internal suspend fun TestCamSettingActivity.applyOsdEnabled() {
    val result = viewModel.setValueSv("osd", "1")
    if (result) {
        (findCachedView(com.quatenor.ascy.R.id.lyOSDItemC1) as ImageView).isSelected = true
        (findCachedView(com.quatenor.ascy.R.id.ly2OSDItemC2) as ImageView).isSelected = false
        (findCachedView(com.quatenor.ascy.R.id.v12OSD) as TextView)
            .setText((findCachedView(com.quatenor.ascy.R.id.lyt12OSDItemText1) as TextView).getText())
        // The dialog opens only after the update succeeds and the views are refreshed.
        showEnterOsdDialog()
    }
}
