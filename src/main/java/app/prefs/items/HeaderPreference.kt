/*
 * Header row preference with an empty key and inherited binding.
 */
package app.prefs.items

import app.camera.Preference
import app.camera.UiType

class HeaderPreference(title: String) : Preference(title, "", UiType.uiHeader.code)
