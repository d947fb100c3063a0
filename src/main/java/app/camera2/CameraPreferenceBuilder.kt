/*
 * Turns camera menu data into preference items for a settings screen. loadPreferences reads a
 * bundled JSON resource, walks the camera's menu map and picks a UI type for each entry. It then
 * hands the entry to createPreference, which takes options from the entry itself or, failing that,
 * from mapMenuItems. Current values come through getValueForCmd, which rewrites short command
 * names into dotted keys before the parent loader looks them up. createItem is the parent's
 * JSON-driven factory, which builds the same kinds of items but prefers options declared in the
 * JSON item.
 */
package app.camera2

import android.content.Context

import androidx.annotation.RawRes

import app.camera.ParameterEntry
import app.camera.Preference
import app.camera.PreferenceLoader
import app.camera.UiType

import app.prefs.items.EditTextPreference
import app.prefs.items.HeaderPreference
import app.prefs.items.IntEditPreference
import app.prefs.items.InfoPreference
import app.prefs.items.ListPreference
import app.prefs.items.MessagePreference
import app.prefs.items.NoticePreference
import app.prefs.items.PasswordGeneratorPreference
import app.prefs.items.SecondaryEditPreference
import app.prefs.items.SwitchPreference

import org.json.JSONObject

import java.io.InputStreamReader

internal class CameraPreferenceBuilder(val version:String, context: Context, mapValues:Map<String, String>, val mapMenuItems:Map<String, MenuItem>):PreferenceLoader(context,mapValues){
    override fun getValueForCmd(cmd:String):String {
        super.getValueForCmd(normalizeKey(cmd)).let {

            return it
        }
    }

    /**
     * Keys that already contain a dot pass through unchanged; others get the "Camera.Menu."
     * prefix, with two spellings corrected first, so "Videores" becomes "Camera.Menu.VideoRes" and
     * "Mode" becomes "Camera.Menu.Mode".
     */
    private fun normalizeKey(key:String):String{
        return if(key.contains(".")){
            key
        }else{
            val menuKey = when (key){
                "Videores" -> "VideoRes"
                "Imageres" -> "ImageRes"
                else -> key
            }
            "Camera.Menu.$menuKey"
        }
    }

    /**
     * A list or switch is valid only when cmd has an entry in mapMenuItems, and a list also needs
     * at least one option; every other UI type passes. Example: a uiList whose menu entry has zero
     * options returns false.
     */
    fun isValidItem(uiTypeStr: String?, cmd: String?):Boolean{
        if((uiTypeStr == UiType.uiList.name || uiTypeStr == UiType.uiSwitch.name) && !mapMenuItems.containsKey(cmd)) return false
        if(uiTypeStr == UiType.uiList.name) {
            val menuItem  = mapMenuItems[cmd]?:return false
            if(menuItem.options.isEmpty()) return false
        }
        return true
    }

    override fun createItem(ui:String, cmd:String, title:String, value:String, jsonItem:JSONObject):Preference{
        return when(ui){
            UiType.uiAction.name -> MessagePreference(getTipText(jsonItem), "", "")
            UiType.uiHeader.name -> HeaderPreference(title)
            UiType.uiList.name -> {
                val menuItem = mapMenuItems[cmd]
                // Options declared in the JSON item win; the menu entry's options, with titles
                // passed through resolveValueName, are used only when the JSON has none, and if
                // both are empty the list has no choices.
                var options = parseOptions(jsonItem)
                if(options.isEmpty() && menuItem != null) options = Array(menuItem.options.size){ParameterEntry(
                    resolveValueName(menuItem.options[it].title), menuItem.options[it].id)}
                ListPreference(title, options, value)
            }
            UiType.uiInline.name -> {
                val menuItem = mapMenuItems[cmd]
                var options = parseOptions(jsonItem)
                if(options.isEmpty() && menuItem != null) options = Array(menuItem.options.size){ParameterEntry(
                    resolveValueName(menuItem.options[it].title), menuItem.options[it].id)}
                ListPreference(title, options, value)
            }
            // For the firmware row the summary is read from the FWversion key, which normalizeKey
            // turns into "Camera.Menu.FWversion"; other text rows show the passed value.
            UiType.uiText.name -> Preference().apply { summary = if(cmd == "fw_version") getValueForCmd("FWversion") else value }
            UiType.uiSwitch.name -> {
                val onOffValues = parseOnOffValues(jsonItem)
                // The switch starts checked only when the current value equals the first value of
                // the parsed on/off pair.
                SwitchPreference(onOffValues.first, onOffValues.second, value == onOffValues.first)
            }
            UiType.uiSdFormat.name -> NoticePreference(title, getTipText(jsonItem), "")
            UiType.uiReset.name -> InfoPreference(title, getTipText(jsonItem), "")
            UiType.uiInput.name -> EditTextPreference(title, value).apply { applyInputRules(jsonItem) }
            UiType.uiWifiName.name -> IntEditPreference(title, value).apply { applyInputRules(jsonItem) }
            UiType.uiWifiPsw.name -> SecondaryEditPreference(title, value).apply { applyInputRules(jsonItem) }
            UiType.uiWifiSetMode.name -> {
                // cmd must contain a ':'; the names before and after it are each looked up with
                // getValueForCmd, so "A:B" reads the values stored under Camera.Menu.A and
                // Camera.Menu.B.
                val ssidMtd = cmd.split(":")
                PasswordGeneratorPreference(title, cmd, getValueForCmd(ssidMtd[0]), getValueForCmd(ssidMtd[1]))
            }
            else -> Preference()
        }
    }

    /**
     * Returns an empty list if the raw resource cannot be read, is not valid JSON or lacks a
     * "preferences" array. Otherwise it produces one preference per mapMenu entry, in the map's
     * iteration order, and consults the JSON only for the SD-format and reset entries.
     */
    fun loadPreferences(mapMenu: Map<String, MenuItem>, @RawRes jsonRaw:Int):List<Preference>{
        var reader: InputStreamReader? = null
        val jsonText = try {
            reader = InputStreamReader(context.resources.openRawResource(jsonRaw), Charsets.UTF_8)
            reader.readText()
        } catch(e: Exception) {
            return emptyList()
        } finally {
            try {
                reader?.close()
            } catch(e: Exception) {
            }
        }
        System.out.println("========jsonMenu jsonText=$jsonText")

        val json = try {
            JSONObject(jsonText)
        } catch(e: Exception) {
            return emptyList()
        }
        val array = json.optJSONArray("preferences") ?: return emptyList()
        val listPref = mutableListOf<Preference>()
        for(key in mapMenu.keys){
            val mapMenuItem = mapMenu[key]!!
            // Stays an empty JSON object unless one of the two special entries below finds a
            // matching item.
            var menuItem = JSONObject()
            System.out.println("========mapMenu item=$mapMenuItem")
            val uiStyle:String
            if(mapMenuItem.id == "SD0"){
                // The loop does not stop at a match, so if several items have cmd "SDFormat" the
                // last one is used.
                for(index in 0 until array.length()){
                    val itemObj = array.optJSONObject(index) ?: continue
                    if (itemObj.optString("cmd") == "SDFormat") {
                        menuItem = itemObj
                    }
                }

                uiStyle = UiType.uiSdFormat.name
            }else if("FactoryReset" == mapMenuItem.id){
                for(index in 0 until array.length()){
                    val itemObj = array.optJSONObject(index) ?: continue
                    if (itemObj.optString("cmd") == "reset") {
                        menuItem = itemObj
                    }
                }
                uiStyle = UiType.uiReset.name
            }else{
                // Switch when the options are exactly on and off in any case, or a single off
                // option. For example, {ON, OFF} gives uiSwitch, {on, off, auto} gives uiList and
                // no options gives uiAction.
                uiStyle = if((mapMenuItem.options.size == 2 && mapMenuItem.options.any{it.id.equals("on", true)} && mapMenuItem.options.any{it.id.equals("off", true)})
                    || (mapMenuItem.options.size == 1 && mapMenuItem.options.any{it.id.equals("off", true)}))
                    UiType.uiSwitch.name
                else if(mapMenuItem.options.isEmpty()) UiType.uiAction.name else UiType.uiList.name

            }
            val id = mapMenuItem.id
            var mapKey = id
            val name = mapMenuItem.title
            val title = lookupSpacedRes(name, name)
            // The value is looked up by the menu id through getValueForCmd, so an id without a dot
            // is read as "Camera.Menu.<id>".
            listPref += createPreference(uiStyle, mapKey, title, getValueForCmd(id), menuItem,mapMenuItem).configureItem(id, title)
        }

        return listPref
    }

    private fun parseSwitchValue(switchValue: String):Pair<String, String>{
        when{
            switchValue.equals("on", true) -> {}
            switchValue.equals("off", true) -> {}
        }
        return Pair("1", "0")
    }

    /**
     * menuList is the entry being built; its options come first, and mapMenuItems is consulted by
     * cmd only when it has none.
     */
    private fun createPreference(uiTypeStr:String, cmd:String, name:String,value:String, item: JSONObject,menuList: MenuItem):Preference{
        return when(uiTypeStr){
            UiType.uiAction.name -> MessagePreference("", name, cmd)
            UiType.uiHeader.name -> HeaderPreference(name)
            UiType.uiInline.name -> {
                val menuItem = mapMenuItems[cmd]
                var options = menuList.options.map { ParameterEntry(resolveValueName(it.title), it.id) }.toTypedArray()
                if(options.isEmpty() && menuItem != null) options = Array(menuItem.options.size){ParameterEntry(
                    resolveValueName(menuItem.options[it].title), menuItem.options[it].id)}
                ListPreference(name, options, value)
            }
            UiType.uiList.name -> {
                val menuItem = mapMenuItems[cmd]
                var options = menuList.options.map { ParameterEntry(resolveValueName(it.title), it.id) }.toTypedArray()
                if(options.isEmpty() && menuItem != null) options = Array(menuItem.options.size){ParameterEntry(
                    resolveValueName(menuItem.options[it].title), menuItem.options[it].id)}
                ListPreference(name, options, value)
            }
            UiType.uiText.name -> Preference().apply {
                // The firmware row shows the version passed to the constructor rather than a
                // stored value.
                summary = if(cmd == "fw_version") version else value;
                println("=======summary  ${this.summary}");
            }
            UiType.uiSwitch.name -> {
                // parseSwitchValue returns ("1", "0") on every path, so the switch is checked only
                // when the stored value is exactly "1".
                val onOffValues = parseSwitchValue(value)
                SwitchPreference(onOffValues.first, onOffValues.second, value == "1")
            }
            UiType.uiSdFormat.name -> NoticePreference(name, getTipText(item), "")
            UiType.uiReset.name -> InfoPreference(name, getTipText(item), "")
            UiType.uiInput.name -> EditTextPreference(name, value).apply { applyInputRules(item) }
            UiType.uiWifiName.name -> IntEditPreference(name, value).apply { applyInputRules(item) }
            UiType.uiWifiPsw.name -> SecondaryEditPreference(name, value).apply { applyInputRules(item) }
            else -> Preference()
        }
    }

}
