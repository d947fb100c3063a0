package app.camera

// Hash of a UI type name, used as its id
inline fun String.stableHash(): Int = this.hashCode()

// UI type names paired with their type index.
val uiHeader: Pair<String, Int> = "UIHeader" to 0
val uiList: Pair<String, Int> = "UIList" to 1
val uiInput: Pair<String, Int> = "UIInput" to 2
val uiSwitch: Pair<String, Int> = "UISwitch" to 3
val uiSdFormat: Pair<String, Int> = "UISDFormat" to 4
val uiAction: Pair<String, Int> = "UIAction" to 5
val uiReset: Pair<String, Int> = "UIReset" to 6
val uiText: Pair<String, Int> = "UIText" to 7
val uiWiFiSet: Pair<String, Int> = "UIWiFiSet" to 8
val uiWifiName: Pair<String, Int> = "UIWifiName" to 9
val uiWifiPsw: Pair<String, Int> = "UIWifiPsw" to 10
/**
 * Differs from "UIWiFiSet" only by letter case; case-sensitive hashCode keeps their stableHash ids
 * distinct.
 */
val uiWifiSetMode: Pair<String, Int> = "UIWifiSet" to 11
val uiInline: Pair<String, Int> = "UIinline" to 12
