/*
 * Sends text as the textosd setting; the success result is discarded.
 */
package com.quatenor.svbonyastro.activity


internal suspend fun TestCamSettingActivity.saveOsdText(text: String) {
    viewModel.setValueSv("textosd", text)
}
