/*
 * Shows a settings row with a title and a switch bound to a SwitchPreference. Only the switch
 * reacts to taps, not the row, and a tap passes this view to the preference's bindView.
 * updateViews copies preference.checked onto the switch. bindItem casts its argument to
 * SwitchPreference, so any other Preference type throws ClassCastException.
 */
package com.quatenor.svbonyastro.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import app.camera.Preference
import app.camera.PreferenceHolder
import app.prefs.items.SwitchPreference
import com.drameria.common.ex.dpToPx
import com.quatenor.ascy.R

class SwitchItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), PreferenceHolder {

    private lateinit var preference: SwitchPreference

    override val view: View get() {

        return this
    }
    init {
        LayoutInflater.from(context).inflate(R.layout.view_preference_switch_item, this, true)
        val layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = dpToPx(context, 0.0F)
        setLayoutParams(layoutParams)
        setPadding(
            dpToPx(context, 16.0F),
            dpToPx(context, 12.0F),
            dpToPx(context, 16.0F),
            dpToPx(context, 12.0F)
        )
        setGravity(Gravity.CENTER_VERTICAL)
        val switch = findViewById<Switch>(R.id.viewSwitch)

        // A Switch toggles its own checked state before this listener runs, so the widget already
        // shows the new state when bindView is called.
        switch.setOnClickListener {
            onSwitchClick(this, it)

        }
    }

    private fun onSwitchClick(switchItemView: SwitchItemView, view: View) {
        switchItemView.preference.bindView(switchItemView)
    }

    override fun bindItem(preference: Preference) {
        this.preference = preference as SwitchPreference
        updateViews()
    }

    /**
     * Left empty; updateViews is the only path that syncs this row with its preference.
     */
    override fun refresh() {

    }

    fun updateViews() {
        val txtTitle = findViewById<TextView>(R.id.viewTextTitle)
        txtTitle.setText(preference.title)
        val viewSwitch = findViewById<Switch>(R.id.viewSwitch)

        // only touch the switch when it is out of sync with the preference
        if (viewSwitch.isChecked() != preference.checked) {
            viewSwitch.setChecked(preference.checked)
        }
    }

}
