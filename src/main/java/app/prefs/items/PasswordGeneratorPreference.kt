/*
 * Preference that holds a nullable name and password under the uiWiFiSet type code, with
 * adjustable length, digit, segment and charset settings. Summary and extra info both report the
 * name.
 */
package app.prefs.items

import app.camera.Preference
import app.camera.PreferenceHolder
import app.camera.UiType

/**名称和密码的配置**/
class PasswordGeneratorPreference(
    title: String, cmd: String, nameValue: String?,
    passwordValue: String?
) : Preference(title, cmd, UiType.uiWiFiSet.code) {
    var name: String?
    var password: String?
    var length = 24
    var minDigits = 3
    var segmentLength = 16
    var segmentCount = 8
    var charset = "0123456789QWERTYUIOPASDFGHJKLZXCVBNMqwertyuiopasdfghjklzxcvbnm_"

    init {
        name = nameValue
        password = passwordValue
    }
    /**
     * Assignments are ignored; the getter yields name, or an empty string when name is null.
     */
    override var summary: String = ""
        get() = name ?: ""
    val nameOrEmpty: String
        get() = name ?: ""
    val passwordOrEmpty: String
        get() = password ?: ""

    override val extraInfo: String
        get() = name ?: ""

    override fun bindView(viewDelegate: PreferenceHolder) {
        viewDelegate.refresh()
    }
}
