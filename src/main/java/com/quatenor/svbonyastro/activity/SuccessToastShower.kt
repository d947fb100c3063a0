/*
 * Shows a toast on the given activity using the shared success string resource.
 */
package com.quatenor.svbonyastro.activity

class SuccessToastShower(private val activity: TestCamSettingActivity) {
    fun show() {
        com.drameria.common.ex.showToastRes(activity, com.drameria.resourcelibrary.R.string.text_format_success)
    }
}
