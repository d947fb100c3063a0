/*
 * A ViewModel that reads and writes camera settings by sending CGI-style requests through the
 * camera controller from DeviceLocator, and reports results to a StatusListener. attach must run
 * first: it stores the listener that the other methods call, registers for controller events,
 * records the work mode and starts initLoad. initLoad pushes each value it reads to the listener
 * under a fixed key. setValueSv, resetDevice and formatSd wrap a single write in
 * showDialog/hideLoading.
 */
package app.control

import android.os.Handler

import androidx.lifecycle.viewModelScope

import app.camera.CaseEvent
import app.camera.CaseEventObserver

import app.device.DeviceLocator

import com.drameria.resourcelibrary.R

import com.quatenor.ascy.cmd.hisics.Tools

import common.viewmodel.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestCamSettingViewModel2 : BaseViewModel(), CaseEventObserver {
    /**
     * Assigned only in attach, so any method that reports to the listener must run after attach.
     */
    private lateinit var event: StatusListener
    private val params: Map<String, String> = emptyMap()
    /**
     * Sent as -workmode with every setValueSv request, and reused by resetDevice when it reloads
     * values.
     */
    var workMode =""
    /**
     * Builds the query as type, value and workmode, so name FLIP, value 1 and mode X give
     * "type=FLIP&-value=1&-workmode=X". A failed write shows text_sett_error. The dialog stays up
     * at least 500 ms before it is hidden, and the call returns the request's success flag.
     */
    suspend fun setValueSv(name: String, value: String): Boolean {
        withContext(Dispatchers.Main) { showDialog() }
        val r = DeviceLocator.getCameraController(this)
            .setMainParValue("setcamparam.cgi?","type=${name}&-value=${value}&-workmode=$workMode")
        if (!r.isSuccess) event.showMessage(R.string.text_sett_error)
        delay(500)
        withContext(Dispatchers.Main) { hideLoading() }
        return r.isSuccess
    }

    fun attach(event: StatusListener,mode:String){
        this.event = event
        DeviceLocator.getCameraController(this).addEventObserver(this)
        this.workMode=mode
        initLoad(mode)
    }

    override fun onEvent(caseEvent: CaseEvent) {
        when (caseEvent) {
            is CaseEvent.InfoEvent->{
            }
            is CaseEvent.DataEvent-> {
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


    suspend fun formatSd() {
        // Without a ready SD card, no format command is sent and only the no-card message is
        // shown.
        if(!DeviceLocator.getCameraController(this).isSdCardReady()){
            hideLoading()
            event.showMessage(R.string.text_no_sd_card)
            return
        }
        withContext(Dispatchers.Main) {
            showDialog()
            // The dialog hides after a fixed 8 seconds on the main thread, whatever the format
            // request returns.
            Handler().postDelayed(Runnable {
                hideLoading()
            }, 8000)
        }
        val r = DeviceLocator.getCameraController(this)
            .setMainParValue("sdcommand.cgi?-format","partition=1")
    }
    interface StatusListener{
        fun showMessage(stringId:Int)
        fun putValue(key:String,value:String)
    }

    /**
     * The input is taken as megabytes: values below 1024 print unchanged, so 500 gives "500 MB".
     * Larger values are divided by 1024 to one decimal, so 2048 gives "2.0 GB".
     */
    fun formatSize(size:Long): String{
       return if(size<1024)"$size MB" else {
            "%.1f GB".format(size/1024.0)
        }
    }


    /**
     * Runs its requests one after another in viewModelScope. A failed request or one with empty
     * data is skipped without stopping the later ones. A missing field is sent to the listener as
     * an empty string.
     */
    fun initLoad(mode: String) {
            viewModelScope.launch {
                var r = DeviceLocator.getCameraController(this@TestCamSettingViewModel2)
                    .getMainParValue("getcamparam.cgi?","type=ENC_PAYLOAD_TYPE&-workmode=${mode}")
                if(r.isSuccess&& r.data.isNotEmpty()){
                  val values = Tools.parseData(r.data)
                    event.putValue("ENC_PAYLOAD_TYPE",values.get("value")?:"")
                }
               r =  DeviceLocator.getCameraController(this@TestCamSettingViewModel2)
                    .getMainParValue("getcamparam.cgi?","type=FLIP&-workmode=${mode}")
                if(r.isSuccess&& r.data.isNotEmpty()){
                    val values = Tools.parseData(r.data)
                    event.putValue("FLIP",values.get("value")?:"")
                }
                r =  DeviceLocator.getCameraController(this@TestCamSettingViewModel2)
                    .getMainParValue("getcamparam.cgi?","type=MIRROR&-workmode=${mode}")
                if(r.isSuccess&& r.data.isNotEmpty()) {
                    val values = Tools.parseData(r.data)
                    event.putValue("MIRROR", values.get("value") ?: "")
                }
                r =  DeviceLocator.getCameraController(this@TestCamSettingViewModel2)
                    .getMainParValue("getcamparam.cgi?","type=ANTIFLICKER&-workmode=${mode}")

                if(r.isSuccess&& r.data.isNotEmpty()) {
                    val values = Tools.parseData(r.data)
                    event.putValue("ANTIFLICKER", values.get("value") ?: "")
                }

                r =  DeviceLocator.getCameraController(this@TestCamSettingViewModel2)
                    .getMainParValue("getdeviceattr.cgi?","")

                if(r.isSuccess&& r.data.isNotEmpty()) {
                    val values = Tools.parseData(r.data)
                    event.putValue("Version", values.get("softversion") ?: "")
                }
                r =  DeviceLocator.getCameraController(this@TestCamSettingViewModel2)
                    .getMainParValue("getsdstatus.cgi?","")
                if(r.isSuccess&& r.data.isNotEmpty()) {
                    val values = Tools.parseData(r.data)
                    // A missing or non-numeric size counts as 0, so that side shows "0 MB".
                    val sdFree =values.get("sdfreespace")?.toLongOrNull()?:0L
                    val sdTotal =values.get("sdtotalspace")?.toLongOrNull()?:0L
                    event.putValue(
                        "CardSpace",
                        "${formatSize(sdFree)}/${formatSize(sdTotal)}"
                    )
                }
            }

    }

    suspend fun resetDevice(): Boolean {
        withContext(Dispatchers.Main) { showDialog() }
        val r = DeviceLocator.getCameraController(this)
            .setMainParValue("reset.cgi?","")
        // initLoad only launches a coroutine, so the dialog hides after 500 ms without waiting for
        // the reload to finish.
        if(r.isSuccess) initLoad(workMode)
        delay(500)
        withContext(Dispatchers.Main) { hideLoading() }
        return r.isSuccess
    }
}
