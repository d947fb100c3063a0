/*
 * Drives a camera settings screen. It listens for device events, switches the camera into setting
 * mode, reads all current values plus three single parameters, and pushes them to a view through
 * the ViewEvents callbacks. attachEventListener must run first, because it sets the lateinit
 * listener that every other path uses. The setters show a loading dialog, make the controller
 * call, wait half a second and then hide the dialog on the main dispatcher.
 */
package app.control

import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import com.drameria.resourcelibrary.R

import app.camera.CaseEvent
import app.camera.CaseEventObserver
import app.camera.CaseMode

import common.viewmodel.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

import app.device.DeviceLocator

class TestCamSettingViewModel : BaseViewModel(), CaseEventObserver {
    lateinit var eventListener: ViewEvents
    /**
     * Holds the last non-empty map from getAllCurrent and stays empty until initLoad gets one.
     */
    var paramValues: Map<String, String> = emptyMap()
    override fun onEvent(caseEvent: CaseEvent) {
        when (caseEvent) {
            is CaseEvent.InfoEvent -> {}
            is CaseEvent.DataEvent -> {
                // The payload is scanned as raw text. If it holds both markers, the "in" check
                // runs second and wins, so availability ends up true.
                if (caseEvent.data!!.contains("SD=out")) eventListener.setSdCardAvailable(false)
                if (caseEvent.data!!.contains("SD=in")) eventListener.setSdCardAvailable(true)
            }
            else -> {}
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        println("bsdfhjabfha  onLifecycleDestroy")
        viewModelScope.launch {
        }
    }

    interface ViewEvents {
        fun setSdCardAvailable(isAvailable: Boolean)
        fun showMessage(message: Int)

        fun updateSetting(event: Boolean, value: String)


        fun showSettings(settings: Map<String, String>)
        fun showResolution(value: String)
        fun showOsd(value: String)

        fun showLightFrequency(value: String)
    }

    /**
     * The outcome comes only from the result's success flag. The error message is sent before the
     * delay, while the dialog is still showing.
     */
    suspend fun setValueSv(name: String, value: String): Boolean {
        withContext(Dispatchers.Main) {
            showDialog()
        }
        val data = DeviceLocator.getCameraController(this).setMainParValue(name, value)
        if (!data.isSuccess) eventListener.showMessage(R.string.text_sett_error)
        delay(500)
        withContext(Dispatchers.Main) {
            hideLoading()
        }
        return data.isSuccess
    }

    /**
     * Valid JSON that is not an object, such as an array or a number, gives false just like a
     * syntax error.
     */
    fun isValidJson(data: String): Boolean {
        return try {
            val gson = Gson()
            // Only a JSON object counts: the callers read it with JSONObject.
            gson.fromJson(data, Any::class.java) is Map<*, *>
        } catch (e: JsonSyntaxException) {
            false
        }
    }

    /**
     * The card check guards only the "format" value, so other values go through without a card. A
     * success reloads every setting through initLoad.
     */
    suspend fun formatSd(name: String, value: String): Boolean {
        val isSDCardReady = DeviceLocator.getCameraController(this).isSdCardReady()
        if (!isSDCardReady && value == "format") {
            hideLoading()
            eventListener.showMessage(R.string.text_no_sd_card)
            return false
        }
        withContext(Dispatchers.Main) {
            showDialog()
        }
        val data = DeviceLocator.getCameraController(this).setValue(name, value)
        if (data.isSuccess) {
            initLoad()
        } else {
            // A failure with any value other than "format" shows no message.
            if (value == "format") eventListener.showMessage(R.string.text_format_error)
        }
        delay(500)
        withContext(Dispatchers.Main) {
            hideLoading()
        }
        return data.isSuccess

    }

    fun attachEventListener(event: ViewEvents) {
        this.eventListener = event
        // Registering after the listener is set means SD events that arrive during the load can
        // reach the view.
        DeviceLocator.getCameraController(this).addEventObserver(this)
        initLoad()
    }

    fun initLoad() {
        viewModelScope.launch {
            val workMode =
                DeviceLocator.getCameraController(this@TestCamSettingViewModel)
                    .setWorkMode(CaseMode.CASE_MODE_SETTING_IN)
            // If the camera does not confirm setting mode (false or null), nothing loads and the
            // view stays as it was.
            if (workMode.data != true) return@launch
            val data =
                DeviceLocator.getCameraController(this@TestCamSettingViewModel).getAllCurrent()
            if (data.data!!.isNotEmpty()) {
                paramValues = data.data!!
                eventListener.showSettings(data.data!!)
                // The first argument picks the field: true for total life and false for remaining
                // life. Each value comes straight from the map with "GB" appended.
                eventListener.updateSetting(true, data.data!!["Camera.Menu.CardInfo.LifeTimeTotal"] + "GB")
                eventListener.updateSetting(false, data.data!!["Camera.Menu.CardInfo.RemainLifeTime"] + "GB")
            }
            // Each of the three reads is independent, so a failed read skips only its own
            // callback.
            val resolution = DeviceLocator.getCameraController(this@TestCamSettingViewModel)
                .getMainParValue("rec_resolution")
            if (resolution.isSuccess) {
                val data = extractValue(resolution.data!!)
                eventListener.showResolution(data)
            }
            val lightFrequency = DeviceLocator.getCameraController(this@TestCamSettingViewModel)
                .getMainParValue("light_fre")
            if (lightFrequency.isSuccess) {
                val data = extractValue(lightFrequency.data!!)
                eventListener.showLightFrequency(data)
            }
            val osd = DeviceLocator.getCameraController(this@TestCamSettingViewModel)
                .getMainParValue("osd")
            if (osd.isSuccess) {
                val data = extractValue(osd.data!!)
                eventListener.showOsd(data)
            }
        }
    }

    /**
     * For example, {"info":{"value":"1080P"}} gives "1080P". {"info":"set success"} gives ""
     * because info is not an object. Invalid JSON or missing keys also give "".
     */
    fun extractValue(data: String): String {
        var value = ""
        if (isValidJson(data)) {
            val jsonObject = JSONObject(data)
            if (jsonObject.has("info")) {
                val info = jsonObject.get("info")
                if (isValidJson(info.toString())) {
                    val infoObject = JSONObject(info.toString())
                    if (infoObject.has("value")) {
                        value = infoObject.get("value").toString()
                        return value
                    }
                }
            }
        }
        return ""
    }

    /**
     * Shows no dialog and no message. It returns true only when the reply is a JSON object whose
     * info is exactly "set success".
     */
    suspend fun setParValue(name: String, value: String): Boolean {
        val res =
            DeviceLocator.getCameraController(this@TestCamSettingViewModel)
                .setMainParValue(name, value)
        if (res.isSuccess) {
            if (isValidJson(res.data!!)) {
                val jsonObject = JSONObject(res.data!!)
                if (jsonObject.has("info")) {
                    if (jsonObject.get("info") == "set success") {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Follows the same dialog, message and delay steps as setValueSv but calls the controller's
     * setValue instead of setMainParValue.
     */
    suspend fun setValue(name: String, value: String): Boolean {
        withContext(Dispatchers.Main) {
            showDialog()
        }
        val data = DeviceLocator.getCameraController(this).setValue(name, value)
        if (!data.isSuccess) eventListener.showMessage(R.string.text_sett_error)
        delay(500)
        withContext(Dispatchers.Main) {
            hideLoading()
        }
        return data.isSuccess

    }

}
