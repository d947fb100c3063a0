package app.camera

import android.content.Context
import app.prefs.items.EditTextPreference
import org.json.JSONObject
import java.util.Locale

/**
 * Abstract loader for preference items from a JSON raw resource.
 * Reads a JSON file containing a "preferences" array where each entry
 * has: ui (type), cmd (identifier), strRes (title string resource name), etc.
 */
abstract class PreferenceLoader(
    val context: Context,
    open val mapValues: Map<String, String>
) {

    /** Set common Preference fields (key, title). */
    open fun Preference.configureItem(cmd: String, title: String): Preference {
        // Runs after createItem, so key and title set here replace any the subclass assigned.
        key = cmd
        this.title = title
        return this
    }

    /** Apply "digits" and "maxLength" JSON attributes to an EditTextPreference. */
    fun EditTextPreference.applyInputRules(jsonItem: JSONObject) {
        // Digits go to the hint only when present and non-empty.
        if (jsonItem.has("digits")) {
            val digits = jsonItem.optString("digits") ?: return
            if (digits.isNotEmpty()) hint = digits
        }
        if (jsonItem.has("maxLength")) {
            // A missing, zero or non-numeric maxLength leaves the index unchanged.
            val maxLen = jsonItem.optInt("maxLength", 0)
            if (maxLen != 0) index = maxLen
        }
    }

    /** Parse "ON" and "OFF" values from a JSON item. */
    fun parseOnOffValues(jsonItem: JSONObject): Pair<String, String> {
        // Absent keys default to "1"/"0"; a present key keeps its string, e.g. {"ON":"yes"} gives
        // ("yes","0").
        val on = if (jsonItem.has("ON")) jsonItem.optString("ON") else "1"
        val off = if (jsonItem.has("OFF")) jsonItem.optString("OFF") else "0"
        return Pair(on, off)
    }

    /**
     * Factory method: subclass creates the appropriate Preference type
     * based on the JSON "ui" attribute.
     */
    abstract fun createItem(ui: String, cmd: String, title: String, value: String, jsonItem: JSONObject): Preference

    /** Resolve display name for a preference value via string resources. */
    fun resolveValueName(value: String): String {
        return PrefStringResolver.resolveName(context, value)
    }

    /** Get tip text from JSON item. If JSON has "tips", lookup string resource. */
    fun getTipText(jsonItem: JSONObject): String {
        // The tips key is lowercased with spaces turned to underscores, e.g. "Night Mode" becomes
        // night_mode; no resource gives "".
        return if (jsonItem.has("tips")) lookupSpacedRes(jsonItem.optString("tips"), "") else ""
    }

    /** Lookup a string resource by key. Returns key itself if not found. */
    fun lookupResKey(key: String): String {
        // An empty key returns "" without a resource lookup.
        if (key.isEmpty()) return ""
        val resID = context.resources.getIdentifier(key, "string", context.applicationContext.packageName)
        return if (resID != -1) {
            try {
                context.resources.getString(resID)
            } catch (e: Exception) {
                // If the string cannot be read, the raw key is shown instead.
                key
            }
        } else {
            key
        }
    }

    /** Lookup a string resource with spaces converted to underscores. */
    fun lookupSpacedRes(key: String?, default: String): String {
        if (key.isNullOrEmpty()) return default
        // Locale.ROOT keeps the resource name independent of the device language.
        val resKey = key.lowercase(Locale.ROOT).replace(" ", "_")
        val resID = context.resources.getIdentifier(resKey, "string", context.applicationContext.packageName)
        return if (resID != -1) {
            try {
                context.resources.getString(resID)
            } catch (e: Exception) {
                default
            }
        } else {
            default
        }
    }

    /** Lookup the "pref_" string resource for a key. Returns key itself if not found. */
    fun lookupPrefRes(key: String): String {
        if (key.isEmpty()) return ""
        // e.g. "EV" becomes pref_ev; spaces are not replaced here.
        val resKey = "pref_${key.lowercase(Locale.ROOT)}"
        val resID = context.resources.getIdentifier(resKey, "string", context.applicationContext.packageName)
        return if (resID != -1) {
            try {
                context.resources.getString(resID)
            } catch (e: Exception) {
                key
            }
        } else {
            key
        }
    }

    /**
     * Get the current value for a given command. Override for custom provider.
     */
    open fun getValueForCmd(cmd: String): String {
        // Commands with no entry in mapValues get "".
        return mapValues[cmd] ?: ""
    }

    /**
     * Load preferences from a raw resource JSON file.
     * Returns an empty list if the file cannot be read or parsed.
     */
    fun loadPreferences(id: Int): List<Preference> {
        // An unreadable resource yields an empty list instead of throwing.
        val jsonStr = try {
            context.resources.openRawResource(id).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            return emptyList()
        }
        // Malformed JSON also yields an empty list.
        val root = try {
            JSONObject(jsonStr)
        } catch (e: Exception) {
            return emptyList()
        }
        // A missing or non-array "preferences" key means no items.
        val array = root.optJSONArray("preferences") ?: return emptyList()
        val result = mutableListOf<Preference>()
        for (i in 0 until array.length()) {
            // Entries that are not JSON objects are skipped.
            val item = array.optJSONObject(i) ?: continue
            // Items marked "disable": true are left out; a missing flag counts as enabled.
            if (!item.optBoolean("disable", false)) {
                val ui = item.optString("ui") ?: ""
                val cmd = item.optString("cmd") ?: ""
                val strRes = item.optString("strRes") ?: ""
                // The title is the strRes string resource, or the raw strRes name if none exists.
                val title = lookupResKey(strRes)
                val value = getValueForCmd(cmd)
                val preference = createItem(ui, cmd, title, value, item)
                // Every item gets its key from cmd and title from strRes, whatever createItem
                // produced.
                result.add(preference.configureItem(cmd, title))
            }
        }
        return result
    }

    /**
     * Parse "items" array from JSON into a ParameterEntry array for list-type items.
     */
    fun parseOptions(jsonItem: JSONObject): Array<ParameterEntry> {
        // No "items" key gives an empty option list.
        if (!jsonItem.has("items")) return emptyArray()
        val items = jsonItem.optJSONArray("items")
        val n = items.length()
        return Array(n) { i ->
            val opt = items.optJSONObject(i)
            // A missing or empty key falls back to the position, e.g. the third option gets "2".
            var optKey = if (opt.has("key")) opt.optString("key") ?: "" else i.toString()
            if (optKey.isEmpty()) optKey = i.toString()
            val optValue = opt.optString("value") ?: ""
            // The display text is the strRes resource, falling back to the raw value.
            val optStrRes = if (opt.has("strRes")) {
                lookupSpacedRes(opt.optString("strRes"), optValue)
            } else optValue
            ParameterEntry(optStrRes, optKey)
        }
    }
}
