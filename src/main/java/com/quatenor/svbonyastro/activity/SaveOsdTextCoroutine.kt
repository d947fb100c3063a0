package com.quatenor.svbonyastro.activity

import app.control.TestCamSettingViewModel

/**
 * Writes the text under the "textosd" key; no view changes follow.
 */
internal suspend fun TestCamSettingActivity.saveOsdText(text: String) {
    (viewModel as TestCamSettingViewModel).setValueSv("textosd", text)
}
