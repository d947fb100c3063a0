/*
 * Text-input preference that replaces the inherited type code with uiWifiPsw.
 */
package app.prefs.items

import app.camera.UiType

/**开启文本输入的配置
 */
class SecondaryEditPreference(title: String, value: String) : EditTextPreference(title, value) {
    init {
        uiType = UiType.uiWifiPsw.code
    }
}
