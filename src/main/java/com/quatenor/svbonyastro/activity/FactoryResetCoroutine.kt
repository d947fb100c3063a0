/*
 * Asks the view model to factory reset the device and reports the outcome, closing sdDialog in
 * both cases.
 */
package com.quatenor.svbonyastro.activity

import com.drameria.common.ex.showToastRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun TestCamSettingActivity.factoryReset() {
    val result = viewModel.formatSd("FactoryReset", "FactoryReset")
    if (!result) {
        showToastRes(this, com.drameria.resourcelibrary.R.string.text_fail)
        sdDialog.dismiss()
    } else {
        // Only the success path switches to the main dispatcher before showing its toast.
        withContext(Dispatchers.Main) {
            showResetSuccess()
        }
        sdDialog.dismiss()
    }
}
