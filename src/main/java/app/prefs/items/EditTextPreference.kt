/*
 * Text-input preference that reports storedValue as both summary and extra info, and refreshes its
 * holder on bind.
 */
package app.prefs.items

import app.camera.Preference
import app.camera.PreferenceHolder
import app.camera.UiType

/**开启文本输入的配置
 */
open class EditTextPreference(title: String, var storedValue: String) :
    Preference(title, "", UiType.uiInput.code) {
    var index = -1
    /**
     * The getter ignores assignments and always returns storedValue.
     */
    override var summary: String = ""
        get() = storedValue

    override val extraInfo: String
        get() = storedValue


    override fun bindView(viewDelegate: PreferenceHolder) {
        viewDelegate.refresh()
    }
}
