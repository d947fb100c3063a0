/*
 * Keeps the name counter and confirm button of the name/password dialog in step with name edits.
 * After each change the counter reads current length over the preference's length, e.g. 4/8, and
 * confirm is enabled only when the name has at least minDigits characters and the password at
 * least segmentCount.
 */
package com.quatenor.svbonyastro.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import app.prefs.items.PasswordGeneratorPreference

class NameWatcher(
    private val viewNameNum: TextView,
    private val viewName: EditText,
    private val actionItemView: ActionItemView,
    private val viewActionConfirm: TextView,
    private val viewPsw: EditText
): TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun afterTextChanged(p0: Editable?) {
        viewNameNum.text =
            "${viewName.text.toString().length}/${(actionItemView.preference as PasswordGeneratorPreference).length}"
        viewActionConfirm.isEnabled = viewName.text.toString().length >= (actionItemView.preference as PasswordGeneratorPreference).minDigits &&
                    viewPsw.text.toString().length >= (actionItemView.preference as PasswordGeneratorPreference).segmentCount
    }
}
