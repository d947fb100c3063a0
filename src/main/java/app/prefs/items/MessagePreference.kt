/*
 * Action-type preference that holds a message as a Java-visible field and copies it into summary;
 * binding only refreshes the holder.
 */
package app.prefs.items

import app.camera.Preference
import app.camera.PreferenceHolder
import app.camera.UiType

open class MessagePreference(msg: String, title: String, key: String) : Preference(title, key, UiType.uiAction.code) {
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
