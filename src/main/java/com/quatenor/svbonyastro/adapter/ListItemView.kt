/*
 * Renders a settings row whose value is picked from a ListPreference, and edits that value through
 * one of two dialogs. A row tap passes this view to the preference's bindView. refresh() opens a
 * seek-bar dialog for the EV key or a radio-button dialog for any other list key, and does nothing
 * for preferences that are not a ListPreference. Each dialog's confirm writes the chosen entry's
 * value into currentValue, calls notifyChange and redraws the row through updateViews, so the
 * entry index links the widgets to the preference. bindItem must run before any tap or refresh,
 * because preference is lateinit.
 */
package com.quatenor.svbonyastro.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import app.camera.Preference
import app.camera.PreferenceHolder
import app.prefs.items.ListPreference
import com.drameria.common.ex.dpToPx
import com.drameria.widget.PressLinearLayout
import com.quatenor.ascy.R

class ListItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PressLinearLayout(context, attrs, defStyleAttr), PreferenceHolder {

    private lateinit var preference: Preference

    /**
     * The getter returns the row itself, so the holder and the displayed view are the same object.
     */
    @get:SuppressLint("ClickableViewAccessibility")
    override val view: View get() {
        return this
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_preference_list_item, this, true)
        val layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = dpToPx(context, 0.0F)
        setLayoutParams(layoutParams)
        setPadding(
            dpToPx(context, 16.0F),
            dpToPx(context, 12.0F),
            dpToPx(context, 16.0F),
            dpToPx(context, 12.0F)
        )
        // Centers the inflated children vertically within the row.
        setGravity(Gravity.CENTER_VERTICAL)
        setOnClickListener {
            onItemClick(this, it)
        }
    }

    private fun onItemClick(listItemView: ListItemView, view: View) {
        listItemView.preference.bindView(listItemView)
    }

    override fun bindItem(preference: Preference) {
        this.preference = preference
        updateViews()
    }

    override fun refresh() {
        if (preference is ListPreference) {
            // EV is picked with a slider, every other list with radio buttons
            if (preference.key == "EV") {
                showSeekDialog()
            } else {
                showListDialog()
            }
        }
    }

    /**
     * Maps list entries onto seek-bar steps 0..max, where max is the last entry index, and labels
     * the position in percent. With 5 entries max is 4, so a current index of 2 sets progress 2
     * and the label :50%.
     */
    @SuppressLint("SetTextI18n")
    private fun showSeekDialog() {
        val dialogSelectIItemView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_progress_view, null)
        val btnConfirm = dialogSelectIItemView.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewActionConfirm)
        val btnCancel = dialogSelectIItemView.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewActionCancel)
        val viewDialogTitle = dialogSelectIItemView.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewDialogTitle)
        val seekBar = dialogSelectIItemView.findViewById<AppCompatSeekBar>(R.id.viewSeekBar)
        val viewValue = dialogSelectIItemView.findViewById<TextView>(R.id.viewValue)
        viewDialogTitle.setText(preference.title)
        val max = (preference as ListPreference).entries.size - 1
        seekBar.max = max
        // The loop sets progress and label only at the index equal to indexOfCurrentValue(); if no
        // index matches, both keep their layout defaults.
        if ((preference as ListPreference).entries.size != 0) {
            for (i in 0..((preference as ListPreference).entries.size - 1)) {
                if (i == (preference as ListPreference).indexOfCurrentValue()) {
                    seekBar.progress = i
                    viewValue.text = ":" + i * 100 / max + "%"
                }
            }
        }
        // The listener keeps the percent label in step with dragging, using the same max as the
        // initial label.
        seekBar.setOnSeekBarChangeListener(SeekBarListener(viewValue, max))
        val dialog = AlertDialog.Builder(
            context,
            R.style.CustomDialogTheme
        ).setView(dialogSelectIItemView
        ).show()
        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the dialog content.
        val drawable = ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent))
        val window = dialog.getWindow()
        if (null != window) {
            window.setBackgroundDrawable(drawable)
        }
        // Listeners are attached after show() because they need the created dialog in order to
        // dismiss it.
        btnConfirm.setOnClickListener({ view -> onSeekConfirm(dialog, this, seekBar, view) })
        btnCancel.setOnClickListener({ view -> onSeekCancel(dialog, view) })
    }

    /**
     * Rewrites the label on every progress change, whether made by the user or by code. Integer
     * division truncates, so step 1 of max 3 shows :33%.
     */
    class SeekBarListener(private val textView: TextView, private val max: Int) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
            textView.text = ":" + progress * 100 / max + "%"
        }

        override fun onStartTrackingTouch(seek: SeekBar?) {
        }

        override fun onStopTrackingTouch(seek: SeekBar?) {
        }
    }
    /**
     * Progress equals the entry index, so it indexes entries directly. The value is stored before
     * notifyChange, so listeners see the new value, and updateViews then redraws the row.
     */
    private fun onSeekConfirm(dialog: AlertDialog, listItemView: ListItemView, seek: AppCompatSeekBar, view: View) {
        dialog.dismiss()
        (listItemView.preference as ListPreference).currentValue = (listItemView.preference as ListPreference).entries.get(seek.progress).value
        listItemView.preference.notifyChange()
        listItemView.updateViews()

    }
    private fun onSeekCancel(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }



    /**
     * Fills the title and value texts, with the value source chosen by key: EV is derived from
     * extraInfo, AWB comes from currentLabel and every other key uses summary.
     */
    fun updateViews() {
        val viewTextTitle = findViewById<TextView>(R.id.viewTextTitle)
        viewTextTitle.setText(this.preference.title)

        val viewTextValue = findViewById<TextView>(R.id.viewTextValue)

        if (preference.key == "EV") {
            // EV is shown as the position of the current entry in the list, in percent
            val entry = (preference as ListPreference).entries.first {
                it.value == (preference as ListPreference).extraInfo
            }
            val index = (preference as ListPreference).entries.indexOf(entry)

            // With 5 entries and a match at index 3, this gives 3*100/4 = 75, shown as 75%.
            viewTextValue.text = ((index * 100 / ((preference as ListPreference).entries.size - 1)).toString()) + "%"

        } else if (preference.key == "AWB") {
            viewTextValue.text = (preference as ListPreference).currentLabel
        } else {
            viewTextValue.setText(this.preference.summary)
        }
    }

    /**
     * Builds one radio button per entry, with the entry index as its view id, so on confirm the
     * checked id maps straight back to the entry.
     */
    private fun showListDialog() {
        System.out.println("selectItemDialog")
        val dialogSelectIItemView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_list_view2, null)
        val btnConfirm = dialogSelectIItemView.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewActionConfirm)
        val btnCancel = dialogSelectIItemView.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewActionCancel)
        val viewDialogTitle = dialogSelectIItemView.findViewById<TextView>(com.renvofen.device_case_app.R.id.viewDialogTitle)
        val radioGroup = dialogSelectIItemView.findViewById<RadioGroup>(R.id.viewDialogList)
        viewDialogTitle.setText(preference.title)

        if ((preference as ListPreference).entries.size != 0) {
            for (i in 0..((preference as ListPreference).entries.size - 1)) {
                val radioButton = RadioButton(context)
                radioButton?.setText((preference as ListPreference).entries.get(i).name)
                radioButton?.setId(i)
                radioButton?.setTextSize(18F)
                // AWB marks its current entry by a case-insensitive match; other keys use
                // indexOfCurrentValue().
                if (preference.key == "AWB") {
                    if (i == (preference as ListPreference).indexOfCurrentIgnoreCase()) {
                        radioButton.setChecked(true)
                    }
                } else {
                    if (i == (preference as ListPreference).indexOfCurrentValue()) {
                        radioButton.setChecked(true)
                    }
                }
                // Adding the buttons to the RadioGroup makes them mutually exclusive, so at most
                // one id is checked.
                radioGroup.addView(radioButton)
            }
        }

        val dialog = AlertDialog.Builder(
            context,
            R.style.CustomDialogTheme
        ).setView(dialogSelectIItemView
        ).show()
        val drawable =
            ColorDrawable(context.getApplicationContext().getResources().getColor(android.R.color.transparent))
        val window = dialog.getWindow()
        if (null != window) {
            window.setBackgroundDrawable(drawable)
        }
        btnConfirm.setOnClickListener({ view -> onRadioConfirm(dialog, this, radioGroup, view) })
        btnCancel.setOnClickListener({ view -> onRadioCancel(dialog, view) })
    }

    /**
     * Reads the checked id as an entry index, relying on the ids assigned in showListDialog; the
     * update steps then match onSeekConfirm.
     */
    private fun onRadioConfirm(dialog: AlertDialog, listItemView: ListItemView, radioGroup: RadioGroup, view: View) {
        dialog.dismiss()
        // No button is checked (-1) when the current value matched no entry and none was picked.
        if (radioGroup.getCheckedRadioButtonId() == -1) return
        (listItemView.preference as ListPreference).currentValue = (listItemView.preference as ListPreference).entries.get(radioGroup.getCheckedRadioButtonId()).value
        listItemView.preference.notifyChange()
        listItemView.updateViews()

    }

    private fun onRadioCancel(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }
}
