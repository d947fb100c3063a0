/*
 * Checks the access-point name and password typed into the dialog's view, then writes them through
 * the view model as two separate settings. A failed length check shows a toast and returns early;
 * the dialog closes only when both writes return true.
 */
package com.quatenor.svbonyastro.activity

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import com.drameria.common.ex.showToastMessage
import com.drameria.common.ex.showToastRes
import com.drameria.resourcelibrary.R
import com.quatenor.svbonyastro.activity.TestCamSettingActivity
import kotlin.jvm.internal.Ref
import app.control.TestCamSettingViewModel
import com.quatenor.ascy.R as AppR

suspend fun wifiSettingsSaveTask(viewRef: Ref.ObjectRef<View>, activity: TestCamSettingActivity, dialog: AlertDialog) {

    // The password must be 8 to 16 characters inclusive, so 7 or 17 characters stops here.
    if (viewRef.element.findViewById<EditText>(AppR.id.etwifipassw).text.length < 8 || viewRef.element.findViewById<EditText>(AppR.id.etwifipassw).text.length> 16) {
        activity.showToastRes(R.string.text_pls_wifi_password_8)
        return
    }
    // The name must be 3 to 22 characters, checked after the password, so a bad password is
    // reported first.
    if (viewRef.element.findViewById<EditText>(AppR.id.eteifiname).text.length < 3 || viewRef.element.findViewById<EditText>(AppR.id.eteifiname).text.length> 22) {
        activity.showToastRes(R.string.text_pls_wifi_ssid_22)
        return
    }
    val viewModel = activity.viewModel
    // The SSID is written first, and if it fails the key is never sent.
    val setValue = viewModel.setValue("Net.WIFI_AP.SSID", viewRef.element.findViewById<EditText>(AppR.id.eteifiname).text.toString())
    if (!setValue) {
        return
    }
    val setValueAp = viewModel.setValue("Net.WIFI_AP.CryptoKey", viewRef.element.findViewById<EditText>(AppR.id.etwifipassw).text.toString())
    // If the SSID write succeeds but the key write fails, the dialog stays open and no toast is
    // shown.
    if (setValueAp) {
        dialog.dismiss()
        activity.showToastRes(R.string.text_success_restart_to_take_effect)
    }
}
