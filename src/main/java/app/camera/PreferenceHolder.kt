/*
 * Binds one Preference to a view and can redraw it later.
 */
package app.camera

import android.view.View

interface PreferenceHolder {
    val view: View
    fun bindItem(item: Preference)
    fun refresh()
}
