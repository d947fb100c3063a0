/*
 * Asks the view model to format the card named SD0 and, whether that suspend call reports success
 * or failure, tells the user with a toast and closes the activity's SD dialog.
 */
package com.quatenor.svbonyastro.activity

import com.drameria.common.ex.showToastRes
import com.drameria.resourcelibrary.R
import com.quatenor.svbonyastro.activity.SuccessToastShower
import com.quatenor.svbonyastro.activity.TestCamSettingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.control.TestCamSettingViewModel

suspend fun sdFormatTask(activity: TestCamSettingActivity){

    val viewModel = activity.viewModel

    val formatted = viewModel.formatSd("SD0", "format")
    if (!formatted) {
        activity.showToastRes(R.string.text_format_fail)
        activity.sdDialog.dismiss()
    } else {
        // SuccessToastShower is built and shown on the main dispatcher, and the dialog is
        // dismissed after that block returns.
        withContext(Dispatchers.Main) {
            SuccessToastShower(
                activity
            ).show()
        }
        activity.sdDialog.dismiss()
    }
}
