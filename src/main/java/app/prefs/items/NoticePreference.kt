/*
 * Preference under the uiSdFormat code that keeps a message as a Java-visible field, mirrors it
 * into summary, and refreshes on bind.
 */
package app.prefs.items

import app.camera.Preference
import app.camera.PreferenceHolder
import app.camera.UiType

class NoticePreference(title: String, msg: String, key: String) : Preference(title, key, UiType.uiSdFormat.code) {
    @JvmField
    val message: String

    init {
        message = msg
        summary = msg
    }

    override fun bindView(viewDelegate: PreferenceHolder) {
        viewDelegate.refresh()
    }
}
