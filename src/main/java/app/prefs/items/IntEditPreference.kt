/*
 * Text-input preference that replaces the inherited type code with uiWifiName.
 */
package app.prefs.items

import app.camera.UiType

class IntEditPreference(title: String, value: String) : EditTextPreference(title, value) {
    init {
        uiType = UiType.uiWifiName.code
    }
}
