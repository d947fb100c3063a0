/*
 * Single-choice preference over ParameterEntry items, with a current value and a defaultValue
 * snapshot. onBind copies currentValue into defaultValue, and onUnbind copies it back and
 * notifies, so changes to currentValue made in between are rolled back. Index lookups scan the
 * entries in order and return the first match or -1.
 */
package app.prefs.items

import app.camera.ParameterEntry
import app.camera.Preference
import app.camera.PreferenceHolder
import app.camera.UiType
import java.util.Locale

class ListPreference(title: String, val entries: Array<ParameterEntry>, entryValue: String, key: String = "") :
    Preference(title, key, UiType.uiInline.code) {

    var currentValue: String
    var defaultValue: String

    constructor(key: String, title: String, entries: Array<String>, entryValue: String) :
            this(title, Array(entries.size) {
                // Each label becomes an entry whose value is its index, e.g. ["Low","High"] gives
                // the values "0" and "1".
                ParameterEntry(entries[it], "$it")
            }, entryValue, key)

    val currentLabel: String
        get() {
            // Unlike summary, this match ignores case using the root locale, so a current value of
            // "ON" finds the entry "on".
            val i = indexOfCurrentIgnoreCase()
            return if (i >= 0) {
                entries[i].name
            } else ""
        }

    override var summary: String = ""
        get() {
            val i = indexOfValue(currentValue)
            return if (i >= 0) {
                entries[i].name
            } else ""
        }

    override val extraInfo: String
        get() = currentValue

    fun indexOfCurrentValue(): Int {
        for (i in entries.indices) {
            if (entries[i].value == currentValue) {
                return i
            }
        }
        return -1
    }

    fun indexOfValue(value: String): Int {
        for (i in entries.indices) {
            if (entries[i].value == value) {
                return i
            }
        }
        return -1
    }

    fun indexOfCurrentIgnoreCase(): Int {
        for (i in entries.indices) {
            if (entries[i].value.lowercase(Locale.ROOT) == currentValue.lowercase(Locale.ROOT)) {
                return i
            }
        }
        return -1
    }

    override fun onBind() {
        super.onBind()
        defaultValue = currentValue
    }

    override fun bindView(viewDelegate: PreferenceHolder) {
        // While active, binding does nothing, not even a refresh.
        if (isActive) {
            return
        }
        viewDelegate.refresh()
    }

    override fun onUnbind() {
        super.onUnbind()
        // Reverts to the value saved by onBind, or by the constructor, and then notifies with
        // true.
        currentValue = defaultValue
        notifyChange(true)
    }

    init {
        currentValue = entryValue
        defaultValue = currentValue
    }
}
