package app.camera

// Hash of a UI type name, used as its id
inline fun String.stableHash(): Int = this.hashCode()

object UiType {
// A UI type: its name, as the preference JSON writes it, and its type index (code).
class Entry(val name: String, val code: Int)

// UI type names paired with their type index.
val uiHeader = Entry("UIHeader", 0)
val uiList = Entry("UIList", 1)
val uiInput = Entry("UIInput", 2)
val uiSwitch = Entry("UISwitch", 3)
val uiSdFormat = Entry("UISDFormat", 4)
val uiAction = Entry("UIAction", 5)
val uiReset = Entry("UIReset", 6)
val uiText = Entry("UIText", 7)
val uiWiFiSet = Entry("UIWiFiSet", 8)
val uiWifiName = Entry("UIWifiName", 9)
val uiWifiPsw = Entry("UIWifiPsw", 10)
/**
 * Differs from "UIWiFiSet" only by letter case; case-sensitive hashCode keeps their stableHash ids
 * distinct.
 */
val uiWifiSetMode = Entry("UIWifiSet", 11)
val uiInline = Entry("UIinline", 12)
}
