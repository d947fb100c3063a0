/*
 * Shows one preference as a clickable settings row and edits it through a dialog chosen by the
 * preference's runtime type. bindItem stores the Preference and sets the row title, a click hands
 * the row to the preference's bindView, and refresh() opens a message dialog, a single-field text
 * dialog or a two-field name/password dialog. Each dialog writes accepted input back into the
 * preference and then calls notifyChange. The name/password dialog passes this row to NameWatcher
 * and PasswordWatcher, which read the same preference property to update counters and the confirm
 * button.
 */
package com.quatenor.svbonyastro.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.InputFilter
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import app.camera.Preference
import app.camera.PreferenceHolder
import app.dialog2.MessageDialogs
import app.prefs.items.InfoPreference
import app.prefs.items.IntEditPreference
import app.prefs.items.NoticePreference
import app.prefs.items.PasswordGeneratorPreference
import app.prefs.items.SecondaryEditPreference

import com.drameria.common.ex.dpToPx
import com.drameria.widget.PressLinearLayout
import com.quatenor.ascy.R

class ActionItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    PressLinearLayout(context, attrs, defStyleAttr), PreferenceHolder {

    /**
     * Set only through bindItem; a click or refresh before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preference: Preference
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_preference_action_item, this, true)
        // Setting params here means a parent that adds the row without its own params still gives
        // it full width and content height.
        layoutParams =
            MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply {
                    topMargin = dpToPx(context, 0f)
                }
        setPadding(dpToPx(context, 16f), dpToPx(context, 12f), dpToPx(context, 16f), dpToPx(context, 12f))
        gravity = Gravity.CENTER_VERTICAL
        setOnClickListener {
            preference.bindView(this)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun refresh() {
        // The local copy lets each when branch smart-cast the lateinit property; the callbacks
        // below read this.preference again at the moment they run.
        val preference = preference
        when (preference) {
            is NoticePreference, is InfoPreference -> {
                MessageDialogs.createTitledDialog(context, preference.title, preference.summary) {
                    this.preference.notifyChange()
                }
            }
            is IntEditPreference -> {
                // The field starts with the summary; confirm stores the raw text as storedValue
                // and then notifies, while cancel closes without changes.
                val editText = EditText(context).apply { setText(preference.summary) }
                AlertDialog.Builder(context)
                    .setTitle(preference.title)
                    .setView(editText)
                    .setPositiveButton(com.drameria.resourcelibrary.R.string.text_confirm) { _, _ ->
                        preference.storedValue = editText.text.toString()
                        this.preference.notifyChange()
                    }
                    .setNegativeButton(com.drameria.resourcelibrary.R.string.text_cancel) { _, _ ->

                    }
                    .show()
            }
            is SecondaryEditPreference -> {
                // Same flow as the IntEditPreference branch, applied to a SecondaryEditPreference.
                val editText = EditText(context).apply { setText(preference.summary) }
                AlertDialog.Builder(context)
                    .setTitle(preference.title)
                    .setView(editText)
                    .setPositiveButton(com.drameria.resourcelibrary.R.string.text_confirm) { _, _ ->
                        preference.storedValue = editText.text.toString()
                        this.preference.notifyChange()
                    }
                    .setNegativeButton(com.drameria.resourcelibrary.R.string.text_cancel) { _, _ ->

                    }
                    .show()
            }
            is PasswordGeneratorPreference -> {
                val view:View = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_setting,null)
                val viewActionConfirm = view.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewActionConfirm)
                val viewActionCancel = view.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewActionCancel)
                val viewTitle = view.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewTitle)
                val viewName = view.findViewById<EditText>(R.id.viewName)
                val viewPsw = view.findViewById<EditText>(R.id.viewPsw)
                val viewNameNum = view.findViewById<TextView>(R.id.viewNameNum)
                val viewPswNum = view.findViewById<TextView>(R.id.viewPswNum)

                viewTitle.text = preference.title
                // A length of -1 leaves the name field unlimited; any other value caps it, e.g. 8
                // allows at most 8 characters.
                val nameMaxLength = preference.length
                if (nameMaxLength != -1){
                    viewName.filters = arrayOf(InputFilter.LengthFilter(nameMaxLength))
                }
                if (preference.charset.isNotEmpty()){
                    // Limits typed characters to the preference's charset, read again on every
                    // call, and reports a password input variation; an empty charset keeps the
                    // default key listener.
                    viewName.keyListener = object : DigitsKeyListener() {
                        override fun getAcceptedChars(): CharArray {
                            return (this@ActionItemView.preference as PasswordGeneratorPreference).charset.toCharArray()
                        }

                        override fun getInputType(): Int {
                            return InputType.TYPE_TEXT_VARIATION_PASSWORD
                        }
                    }
                }

                // Set after the filter is installed, so the length limit also trims the stored
                // name.
                viewName.setText(preference.name)
                viewName.hint = context.resources.getString(com.drameria.resourcelibrary.R.string.hint_wifi_name)
                // segmentLength does for the password field what length does for the name, with -1
                // meaning no limit.
                val pswLength = preference.segmentLength
                if (pswLength != -1){
                    viewPsw.filters = arrayOf(InputFilter.LengthFilter(pswLength))
                }
                if (preference.charset.isNotEmpty()){
                    viewPsw.keyListener = object : DigitsKeyListener() {
                        override fun getAcceptedChars(): CharArray {
                            return (this@ActionItemView.preference as PasswordGeneratorPreference).charset.toCharArray()
                        }

                        override fun getInputType(): Int {
                            return InputType.TYPE_TEXT_VARIATION_PASSWORD
                        }
                    }
                }
                viewPsw.setText(preference.password)
                viewPsw.hint = context.resources.getString(com.drameria.resourcelibrary.R.string.hint_wifi_password)

                // Counters are filled once here, e.g. a 5-character name with length 8 reads 5/8;
                // later edits update them through the watchers.
                viewNameNum.text = "${viewName.text.toString().length}/${nameMaxLength}"
                viewPswNum.text = "${viewPsw.text.toString().length}/${pswLength}"

                val alertDialog = AlertDialog.Builder(context,R.style.CustomDialogTheme)
                    .setView(view)
                    .show()

                // A transparent window background leaves only the custom layout's own drawing
                // visible around the content.
                val transparent: Int = context.getApplicationContext().getResources()
                    .getColor(android.R.color.transparent)
                val colorDrawable = ColorDrawable(transparent)
                val window: Window? = alertDialog?.getWindow()
                if (window != null) {
                    window.setBackgroundDrawable(colorDrawable)
                }

                // Watchers are added after the initial setText calls, so they first run on the
                // user's first edit; until then the confirm button keeps the enabled state from
                // the layout.
                viewName.addTextChangedListener(NameWatcher(
                    viewNameNum,
                    viewName,
                    this,
                    viewActionConfirm,
                    viewPsw,
                ))
                viewPsw.addTextChangedListener(PasswordWatcher(
                    viewPswNum,
                    viewPsw,
                    this,
                    viewActionConfirm,
                    viewName,
                ))

                // Both values are written into the preference before the empty check, so rejected
                // empty input still replaces the stored name or password; only a non-empty pair
                // closes the dialog and notifies.
                viewActionConfirm.setOnClickListener {
                    val preference = this.preference as PasswordGeneratorPreference
                    val name = viewName.text.toString()
                    val password = viewPsw.text.toString()

                    preference.name = name
                    preference.password = password

                    if (preference.name.isNullOrEmpty() || preference.password.isNullOrEmpty() || preference.name == "" || preference.password == ""){
                        Toast.makeText(context,com.drameria.resourcelibrary.R.string.text_input_not_null,Toast.LENGTH_SHORT).show()
                    }else{
                        alertDialog.dismiss()
                        this.preference.notifyChange()
                    }
                }

                // Cancel only closes; values already written by a rejected confirm stay in the
                // preference.
                viewActionCancel.setOnClickListener {
                    alertDialog.dismiss()
                }
            }
            else -> {
                // Any other preference type gets the same titled message dialog as notices and
                // info items.
                MessageDialogs.createTitledDialog(context,preference.title,preference.summary){
                    this.preference.notifyChange()
                }
            }
        }
    }

    override val view: View get() {
        return this
    }

    override fun bindItem(preference: Preference) {
        this.preference = preference
        updateTitle()
    }

    /**
     * Looks up the title view on every call and updates only the title text.
     */
    fun updateTitle(){
        val textTitle = findViewById<TextView>(R.id.viewTextTitle)
        textTitle.text = preference.title
    }
}
