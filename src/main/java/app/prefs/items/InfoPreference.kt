/*
 * Preference under the uiReset type code that keeps a message, copies it into summary at
 * construction, and refreshes the holder on bind.
 */
package app.prefs.items

import app.camera.Preference
import app.camera.PreferenceHolder
import app.camera.UiType

class InfoPreference(title: String, msg: String, key: String) : Preference(title, key, UiType.uiReset.code) {
    val message: String

    init {
        message = msg
        summary = msg
    }

    override fun bindView(viewDelegate: PreferenceHolder) {
        viewDelegate.refresh()
    }
}
