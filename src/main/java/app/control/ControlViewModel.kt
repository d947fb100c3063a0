package app.control

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import app.camera.CaseMode
import app.camera.CommandResult
import app.device.DeviceLocator
import common.viewmodel.BaseViewModel
import com.drameria.resourcelibrary.R
import kotlinx.coroutines.launch

class ControlViewModel : BaseViewModel() {



    interface ControlListener {

        fun setPlanState(boolean: Boolean, plan: String, bps: String) {}

        fun onCameraReady(boolean: Boolean) {}

        @StringRes
        fun showMessage(stringRes: Int) {}

        fun setRecordTime(time: Int, deviation: Int) {

        }
    }




    /**
     * Must be assigned before any timer callback or coroutine runs, or access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var event: ControlListener



    private fun refreshLoopTimeCoroutine() {
    }


    private suspend fun recordCoroutine(record: Boolean) {

        // The SD card check applies only when starting a recording. Stopping always goes through.
        if (record) {
            val camera = DeviceLocator.getCameraController(this)
            if (!camera.sdCr()) {
                // Hide the loading indicator before returning, or it stays visible when no card is
                // present.
                hideLoading()
                event.showMessage(R.string.text_no_sd_card)
                return
            }
        }

        val camera = DeviceLocator.getCameraController(this)

        camera.record(CaseMode.CASE_MODE_VIDEO, record).isSuccess
        hideLoading()
    }

    private fun checkVideoStatusCoroutine(result: CommandResult<Boolean>) {
        event.onCameraReady(result.value)
    }


    private suspend fun recTimerCoroutine(time: Int) {
        val loopTime = DeviceLocator.getCameraController(this).getMaxLoopRecordTime().value
        println("kdjhfsdhfnjuskdn  $loopTime")

        // With loop recording on, the shown time wraps around the loop length (minutes)
        if (loopTime > 0) {
            // For example, with loopTime 3 the period is 180 s, so time 200 shows as 20.
            event.setRecordTime(time % (loopTime * 60), -1)
        } else {
            event.setRecordTime(time, -1)
        }

        // When the elapsed time reaches exactly one loop length, the timer is reset and the
        // recording time is queried again. A tick that skips past that second won't trigger this.
        if (loopTime > 0 && time == loopTime * 60) {
            recordTimer.reset()
            queryRecordingTime()
        }


    }


    private fun firstPlanStateCoroutine(a: Any, b: Any) {
        event.setPlanState(true, a.toString(), b.toString())
        getPlanState()

    }

    private fun planStateCoroutine(a: Any, b: Any) {
        event.setPlanState(true, a.toString(), b.toString())
    }

    inner  class RecTimerCallback : (Int,Boolean)->Unit{
        override fun invoke(p1: Int, p2: Boolean) {
            // Runs in viewModelScope, so pending updates are cancelled when the ViewModel is
            // cleared.
            viewModelScope.launch {
                recTimerCoroutine(p1)
            }
        }
    }
}
