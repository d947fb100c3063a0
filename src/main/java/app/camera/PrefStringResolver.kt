package app.camera

import android.content.Context
import java.util.Locale

/**
 * Utility for resolving preference value names to display strings
 * via the Android string resource system.
 */
object PrefStringResolver {

    /**
     * Resolve a preference value name to a localized display string.
     * Looks up the resource "pref_<lowercased_name>" with spaces replaced by underscores.
     * Falls back to the raw name if no resource is found.
     */
    fun resolveName(context: Context, prefName: String): String {
        // An empty name returns "" without any lookup.
        if (prefName.isEmpty()) return ""
        // Map standard English names to their string resource keys
        val resKey = when (prefName) {
            "20M Pixels" -> "image1"
            "16M Pixels" -> "image2"
            "12M Pixels" -> "image3"
            "8M Pixels" -> "image4"
            "4K" -> "vedio1"
            "2.7K 30fps" -> "vedio2"
            "FHD 60fps" -> "vedio3"
            "FHD 30fps" -> "vedio4"
            "HD 120fps" -> "vedio5"
            else -> "pref_${prefName.lowercase(Locale.ROOT).replace(" ", "_")}"
        }
        // Names in the table use fixed keys without the pref_ prefix; others become e.g. "Auto
        // Power Off" to pref_auto_power_off.
        val resId = context.resources.getIdentifier(resKey, "string", context.applicationContext.packageName)
        // getIdentifier returns 0 when no such resource exists, so the raw name is shown.
        return if (resId != 0) {
            try {
                context.resources.getString(resId)
            } catch (_: Exception) {
                prefName
            }
        } else {
            prefName
        }
    }
}
