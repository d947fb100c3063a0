/*
 * Shows the reset-success string resource as a toast from this activity.
 */
package com.quatenor.svbonyastro.activity

import com.drameria.common.ex.showToastRes

internal fun TestCamSettingActivity.showResetSuccess() {
    showToastRes(this, com.drameria.resourcelibrary.R.string.text_rest_success)
}
