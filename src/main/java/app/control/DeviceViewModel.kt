/*
 * Finds and connects the camera. checkConnected tries ConnectionChecker's checkMStar first and
 * checkHiSi only if that fails, switching CaseManager to the matching chip type. connect shows a
 * dialog, waits, calls connectTo and reports the outcome through DeviceEventListener; attach must
 * run first, since event is lateinit. Camera events are ignored.
 */
package app.control

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.camera.CaseEvent
import app.camera.CaseEventObserver
import app.camera.ChipType
import app.casemanager.CaseManager
import app.device.DeviceLocator
import app.network.ConnectionChecker
import common.viewmodel.BaseViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeviceViewModel : BaseViewModel(), CaseEventObserver {

    interface DeviceEventListener {
        fun onConnectCameraError(errorCode: Int = -1)

        fun onConnectSuccess()

        fun onDisconnected()

        fun onStatusChanged(status: Int)
    }

    lateinit var event: DeviceEventListener
    lateinit var context: Context


    var mode = 3


    fun checkConnected(

    ) {
        // The Boolean in each pair decides the switch; if neither check succeeds, the case is left
        // unchanged.
        viewModelScope.launch {
            val mstar = ConnectionChecker().checkMStar()
            if (mstar.second) {
                CaseManager.switchCase(ChipType.MStar)
            } else {
                val hiSi = ConnectionChecker().checkHiSi()
                println("sajhaiuosfhaufi " + hiSi.second)
                if (hiSi.second) {
                    CaseManager.switchCase(ChipType.HiSi)
                }
            }
        }
    }

    fun connect() {

        viewModelScope.launch {

            showDialog()
            // The 2300 ms wait runs after the dialog appears, so the dialog is always shown at
            // least that long before connectTo.
            delay(2300)
            println("asfafafaf conn")

            val result = DeviceLocator.getCameraController(this@DeviceViewModel)
                .connectTo()

            hideLoading()
            if (result.isSuccess){
                event.onConnectSuccess()
            }else{
                event.onConnectCameraError()
            }
            println("44325 ${result.isSuccess}")

        }
    }

    fun attach(event: DeviceEventListener, context: Context) {
        this.event = event
        this.context = context
    }

    fun isConnected(): Boolean {
        return DeviceLocator.isConnected(this)
    }


    override fun onEvent(caseEvent: CaseEvent) {
    }
}
