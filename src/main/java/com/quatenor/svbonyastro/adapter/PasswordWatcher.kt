/*
 * Counterpart of NameWatcher for the password field: after each edit the counter shows current
 * length over segmentLength, e.g. 6/12, and confirm is enabled only when the password has at least
 * segmentCount characters and the name at least minDigits. The preference is cast on every call,
 * so a holder rebound to another type while the dialog is open makes the cast throw
 * ClassCastException.
 */
package com.quatenor.svbonyastro.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import app.prefs.items.PasswordGeneratorPreference

class PasswordWatcher(private val viewPswNum: TextView,
                      private val viewPsw: EditText,
                      private val actionItemView: ActionItemView,
                      private val viewActionConfirm: TextView,
                      private val viewName: EditText): TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun afterTextChanged(p0: Editable?) {
        viewPswNum.text =
            "${viewPsw.text.toString().length}/${(actionItemView.preference as PasswordGeneratorPreference).segmentLength}"
        viewActionConfirm.isEnabled = viewPsw.text.toString().length >= (actionItemView.preference as PasswordGeneratorPreference).segmentCount &&
                            viewName.text.toString().length >= (actionItemView.preference as PasswordGeneratorPreference).minDigits
    }
}
