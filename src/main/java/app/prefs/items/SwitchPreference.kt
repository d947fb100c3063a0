/*
 * Toggle preference that reports onValue or offValue as extra info. Each bind while not active
 * snapshots the state, flips checked, lets the base class bind, and notifies; onUnbind restores
 * the snapshot and notifies with true.
 */
package app.prefs.items

import app.camera.Preference
import app.camera.PreferenceHolder
import app.camera.UiType

class SwitchPreference(
    private val onValue: String = "1",
    private val offValue: String = "0",
    isChecked: Boolean
) : Preference(uiType = UiType.uiSwitch.code) {

    private var lastChecked: Boolean
    var checked: Boolean
    override fun onBind() {
        super.onBind()
        lastChecked = checked
    }

    override val extraInfo: String
        get() = if (checked) onValue else offValue

    override fun bindView(viewDelegate: PreferenceHolder) {
        if (isActive) {
            return
        }
        // This runs before the flip so that lastChecked keeps the pre-toggle state for onUnbind to
        // restore.
        onBind()
        checked = !checked
        super.bindView(viewDelegate)
        notifyChange()
    }

    override fun onUnbind() {
        super.onUnbind()
        checked = lastChecked
        notifyChange(true)
    }

    init {
        checked = isChecked
        lastChecked = checked
    }
}
