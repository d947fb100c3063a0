package com.quatenor.svbonyastro.adapter

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.camera.ParameterEntry
import app.prefs.items.ListPreference
import com.quatenor.ascy.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A list setting's row: a tap opens the choice dialog, confirm stores the checked entry. */
@RunWith(RobolectricTestRunner::class)
class ListItemViewTest {
    private val row = ListItemView(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
    private val pref = ListPreference("Resolution", arrayOf(ParameterEntry("1080P", "0"), ParameterEntry("720P", "1")), "5")

    /** Opens the dialog, checks entry [index] (none when null) and confirms. */
    private fun choose(index: Int?) {
        row.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        index?.let { dialog.findViewById<RadioGroup>(R.id.viewDialogList).check(it) }
        dialog.findViewById<View>(com.renvofen.device_case_app.R.id.viewActionConfirm).performClick()
    }

    @Test
    fun confirmStoresTheCheckedEntryAndKeepsAValueThatMatchesNone() {
        row.bindItem(pref)
        choose(null) // "5" is no entry's value, so nothing is checked
        assertEquals("5", pref.currentValue)
        choose(1)
        assertEquals("1", pref.currentValue)
        assertEquals("720P", row.findViewById<TextView>(R.id.viewTextValue).text.toString())
    }
}
