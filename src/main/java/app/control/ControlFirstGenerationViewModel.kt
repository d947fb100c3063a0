/*
 * Drives a connected camera's control screen: user actions such as photos, timed plan captures,
 * recording, mode changes and parameter writes go to the controller from DeviceLocator, and
 * outcomes come back through ControlView callbacks. initEvent must run first, because it assigns
 * the lateinit view, registers this object as an event observer and starts a loop that polls
 * battery and SD state every three seconds while active is true. Camera events arrive in onEvent,
 * where shutter results start or stop the countdown and data events update the recording and
 * active flags. Lifecycle overrides toggle active and stop or restart the live stream, and
 * onDestroy releases the player and the controller.
 */
package app.control

import android.os.Handler
import android.view.ViewGroup
import androidx.lifecycle.viewModelScope
import app.camera.CameraController
import app.camera.CaseController
import app.camera.CaseEvent
import app.camera.CaseEventObserver
import app.camera.CaptureAction
import app.camera.CaseMode
import app.camera.CaseMode.CASE_MODE_PHOTO
import app.camera.CaseMode.CASE_MODE_PHOTO_PLAN
import app.camera.CaseMode.CASE_MODE_VIDEO
import app.camera.LiveStreamPlayer
import app.camera.PlayerListener
import app.camera.ShutterResult
import app.device.DeviceLocator
import app.util.RepeatingTask
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.drameria.resourcelibrary.R
import com.quatenor.ascy.cmd.hisics.Tools
import common.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class ControlFirstGenerationViewModel : BaseViewModel(), CaseEventObserver {
    /**
     * Assigned only by initEvent; any method that reaches view before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: ControlView
    /**
     * Set once by attachLiveStream; while it is null, startPlay and stopPlay do nothing.
     */
    private var player: LiveStreamPlayer? = null
    var timerJob: Job? = null
    var container: ViewGroup? = null
    /**
     * Set before leaving for settings or the album and cleared in onResume; while it is true,
     * handleControlEvent leaves active unchanged.
     */
    var restoring = false
    /**
     * changeWorkMode compares the requested mode against this to pick a branch, but only setMode
     * writes it here.
     */
    var workMode = CASE_MODE_PHOTO
    /**
     * Gates the battery and SD poll in initEvent; onStop and the settings and album exits clear
     * it, and onResume and data events set it.
     */
    var active = true
    var shooting = true
    private var delayJob: Job? = null
    var batteryLevel = 0
    var shotIndex = -1
    var recording = true

    //true 可以控制 false不能控制
    var controlEnabled = true

    //true 响应事件  false 不响应事件
    var eventsEnabled = true
    /**
     * A number followed by one unit letter (S, M or H), which startTimedPhoto turns into an
     * interval.
     */
    var planTime = "1S"
    /**
     * A count followed by "P"; callers take the digits before the first "P" as the shot count and
     * fall back to 1.
     */
    var planNumber = "10P"

    /**
     * planNumber changes only when the camera accepts the value; the selection index is echoed
     * back either way.
     */
    fun applyPlanNumber(selectPlanNumber: Int, value: String) {
        viewModelScope.launch {
            val result =
                DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setMainParValue("setcommparam.cgi?", "type=LAPSEQUANTILY&-value=${value}")
            println("ksdjfglkdshfjk  ${result.isSuccess}  $value")
            if (result.isSuccess) {
                planNumber = value
                view.showPlanNumberResult(true, selectPlanNumber)
            } else {
                view.showPlanNumberResult(false, selectPlanNumber)
            }
        }
    }

    fun applyPlanTime(selectPlanTime: Int, value: String) {
        viewModelScope.launch {
            val result =
                DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setMainParValue("setcommparam.cgi?", "type=LAPSETIME&-value=${value}")
            if (result.isSuccess) {
                planTime = value
                view.showPlanTimeResult(true, selectPlanTime)
            } else {
                view.showPlanTimeResult(false, selectPlanTime)
            }
        }
    }

    /**
     * Suspends until the camera answers and keeps only the success flag, dropping any returned
     * data.
     */
    suspend fun setParValue(name: String, value: String): Boolean {
        val result = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setMainParValue(name, value)
        return result.isSuccess
    }

    //倒计时
    val countdownTimer: RepeatingTask by lazy(LazyThreadSafetyMode.NONE) {
        // Built on first use; LazyThreadSafetyMode.NONE adds no locking, so that first access must
        // not race across threads.
        RepeatingTask(RecTimerCallback(this), 1000L)
    }

    /**
     * Cancels any running interval job first, so at most one timed sequence runs. For example,
     * "5M" gives unit M and value 5, so 300000 ms. "10" gives unit "0", which falls to the else
     * branch with value 1, so 1000 ms. A non-numeric prefix also falls back to 1.
     */
    fun startTimedPhoto(times: Int, timeString: String) {
        timerJob?.cancel()
        // 时间字符串为数值加单位（S/M/H），换算为毫秒
        val unit = timeString.takeLast(1).uppercase()
        val value = timeString.dropLast(1).toLongOrNull() ?: 1L
        val intervalMillis: Long = when (unit) {
            "S" -> value * 1000
            "M" -> value * 1000 * 60
            "H" -> value * 1000 * 60 * 60
            else -> value * 1000
        }
        // Kept so planCapture(false) and the next call here can cancel it.
        timerJob = viewModelScope.launch { intervalCounter(times,this@ControlFirstGenerationViewModel,intervalMillis) }
    }

    /**
     * Starts the controller's event stream one second later, inside viewModelScope, so clearing
     * the view model cancels a pending start.
     */
    fun startCameraEventLoop() {
        viewModelScope.launch {
            delay(1000)
            val caseController: CaseController = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel)
            caseController.startCameraEvent()
        }
    }

    fun stopCameraEvent() {
        val caseController: CaseController = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel)
        caseController.stopCameraEvent()
    }

    fun stopPlay() {
        viewModelScope.launch {
            player?.stop()
        }
    }



    fun cancelDelayJob() {
        shotIndex = -1
        delayJob?.cancel()
    }

    /**
     * Reads the capacity reply, parses it with Tools.parseData and maps it to a level. For
     * example, "60" gives level 3 with full false. Only the exact string "100" sets full. A
     * non-numeric capacity throws from toInt, and a value outside 0..100 throws from
     * batteryToLevel.
     */
    suspend fun getBattery() {
        val cameraController: CameraController = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel)
        val result = cameraController.getappInfo("getbatterycapacity.cgi?")
        if (result.isSuccess) {
            println("jashdsuiadhuaidhuia  ${result.data}")
            // 检查返回值是否为空
            if (result.data.isNotEmpty()) {
                val resultMap = Tools.parseData(result.data)
                println("saiyhfasuiofhasuf $resultMap")
                val level = batteryToLevel(resultMap["capacity"]?.toInt() ?: 0)
                if (resultMap["capacity"] == "100") {
                    view.showBattery(level, true)
                } else {
                    view.showBattery(level, false)
                }
            }
        }
    }
    /**
     * Maps capacity to quarters: 0–25 → 1, 26–50 → 2, 51–75 → 3 and 76–100 → 4. So 50 gives 2 and
     * 51 gives 3.
     */
    fun batteryToLevel(battery: Int): Int {
        // 确保电池值在 0 到 100 之间
        require(battery in 0..100) { "数字必须在1到100之间" }

        // 直接根据预设区间返回对应的等级
        return when {
            battery <= 25 -> 1  // 包含 0
            battery <= 50 -> 2
            battery <= 75 -> 3
            else -> 4           // battery > 75 -> level 4
        }
    }

    fun syncSettings() {
        viewModelScope.launch { refreshLoopTimeJob() }
    }

    fun requestParam(name: String) {
        viewModelScope.launch { parValueLoader(name,this@ControlFirstGenerationViewModel) }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * Looper thread such as main; after 600 ms it shows playing and hides the loading dialog.
     */
    fun regenerateVideo() {
        showDialog()
        Handler().postDelayed({
            view.showPlaying()
            hideLoading()
        }, 600)
    }

    suspend fun refreshSdState() {
        val cameraController: CameraController = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel)
        val ready = cameraController.isSdCardReady()
        view.showSdState(ready)
    }

    /**
     * Stops the stream whenever the screen pauses; onResume starts it again.
     */
    override fun onPause() {
        super.onPause()
        println("fafasFsadf1111   onLifecyclePause")
        stopPlay()
    }
    /**
     * Returns info.value as a string, for example "7" from {"info":{"value":7}}. It returns ""
     * when the input is not JSON, has no info key, or info is not JSON. Input that passes the Gson
     * check but is not an object makes JSONObject throw the declared JSONException.
     */
    @Throws(JSONException::class)
    fun parseInfoValue(data: String): String {
        if (isJson(data)) {
            val jsonObject = JSONObject(data)
            if (jsonObject.has("info")){
                val infoObject = jsonObject.get("info")

                if (isJson(infoObject.toString())){
                    val dataObjects = JSONObject(infoObject.toString())
                    if (dataObjects.has("value")) return dataObjects.get("value").toString()
                }
            }
        }
        return ""
    }
    /**
     * Creates a new Gson on each call and catches only JsonSyntaxException, so other parse
     * failures propagate.
     */
    private fun isJson(str: String): Boolean {
        val gson = Gson()
        return try {
            gson.fromJson(str, Any::class.java)
            true
        } catch (e: JsonSyntaxException) {
            false
        }
    }

    /**
     * Everything after the observer registration runs in sequence in one coroutine. It starts
     * events, writes brightness 50 for NORM_REC and then PHOTO, reads AUDIO and reports "1" as
     * enabled, and only then enters the poll loop.
     */
    fun initEvent(event: ControlView) {
        this.view = event
        DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).addEventObserver(this)
        viewModelScope.launch {
            DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).startCameraEvent()
             DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setMainParValue("setcamparam.cgi?","type=BRIGHTNESS&-value=50&-workmode=NORM_REC")
             DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setMainParValue("setcamparam.cgi?","type=BRIGHTNESS&-value=50&-workmode=PHOTO")
          val result = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).getMainParValue("getcommparam.cgi?","type=AUDIO")
            if (result.isSuccess && result.data.isNotEmpty()) {
                val resultMap = Tools.parseData(result.data)
                event.showAudioState((resultMap["value"]?:"") == "1")
            }
            // Never exits by itself; it ends only when viewModelScope is cancelled, and it skips
            // the queries while active is false.
            while (true) {
                if (active) {
                    getBattery()
                    refreshSdState()
                }
                delay(3000)
            }
        }
    }

    /**
     * Records the mode locally without sending anything to the camera.
     */
    fun setMode(mode: CaseMode) {
        workMode = mode
    }

    /**
     * Moving from video to plan sends PHOTO to the camera but passes the requested mode to
     * changeWorkModeJob. Moves between photo and plan only update the UI, with no camera command.
     * Every other change stops the stream, sets the mode, refreshes brightness and restarts the
     * stream, whether or not the mode write succeeded.
     */
    fun changeWorkMode(mode: CaseMode) {
        viewModelScope.launch {
            showDialog()
            var newMode = mode
            if (workMode == CASE_MODE_VIDEO && mode == CASE_MODE_PHOTO_PLAN) {
                newMode = CASE_MODE_PHOTO
            }else if (workMode == CASE_MODE_PHOTO && mode == CASE_MODE_PHOTO_PLAN) {
                view.setModeUi(newMode)
                hideLoading()
                return@launch
            }else if (workMode == CASE_MODE_PHOTO_PLAN && mode == CASE_MODE_PHOTO) {
                view.setModeUi(newMode)
                hideLoading()
                return@launch
            }
            stopPlay()
            val result = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setWorkMode(newMode)
            if (result.isSuccess) {
                // Passes mode, not newMode, so the UI side sees the plan mode even though the
                // camera got PHOTO.
                withContext(Dispatchers.Main) { changeWorkModeJob(this@ControlFirstGenerationViewModel, mode) }
            } else {
                view.showMessage(R.string.text_operation_failed)
            }
            requestParam("brightness")
            startPlay()
            hideLoading()
        }
    }

    /**
     * Attaches only on the first successful call, and later calls with another ViewGroup are
     * ignored. If the controller returns no player, nothing is stored and a later call tries
     * again.
     */
    fun attachLiveStream(viewGroup: ViewGroup) {
        if (player == null) {
            val liveStreamPlayer = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).getLiveStreamPlayer() ?: return
            liveStreamPlayer.attach(viewGroup, liveStreamListener)
            player = liveStreamPlayer
            container = viewGroup
        }
    }

    /**
     * Of these callbacks, only onSizeChanged reaches the view; the others only log.
     */
    val liveStreamListener: PlayerListener = object : PlayerListener {
        override fun onStart() {
            println("==play onFirstFrameRender")
        }

        override fun onStop() {}

        override fun onSizeChanged(width: Int, height: Int) {
            println("==play onVideoSize  width=$width  height=$height")
            view.showVideoSize(width, height)
        }

        override fun onPlayingChanged(isPlaying: Boolean) {
            println("==play onPlayComplete")
        }
    }

    /**
     * Checks the SD card before capturing. A failed capture shows no message, and the loading
     * dialog is hidden on every path.
     */
    fun takePhoto() {
        showDialog()
        viewModelScope.launch {
            val ready = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).isSdCardReady()
            if (!ready) {
                hideLoading()
                view.showMessage(R.string.text_no_sd_card)
                return@launch
            }
            val result = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).capture(CASE_MODE_PHOTO, true)
            if (result.isSuccess) {
                view.showMessage(R.string.text_photo_success)
            }
            hideLoading()
        }
    }

    /**
     * With status false, it sends cmd=finish and, on success, cancels the local timer and clears
     * shooting. With status true, it sends cmd=shoot and then starts the timer from the plan
     * settings; for example, "10P" and "1S" give 10 shots at 1000 ms.
     */
    fun planCapture(status: Boolean) {
        showDialog()
        viewModelScope.launch {
            val ready = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).isSdCardReady()
            if (!ready) {
                hideLoading()
                view.showMessage(R.string.text_no_sd_card)
                return@launch
            }
            if (!status) {
                val result =
                    DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setMainParValue("workmodecmd?", "cmd=finish")
                if (result.isSuccess) {
                    timerJob?.cancel()
                    shooting = false
                    view.showPlanCancelled()
                }
                hideLoading()
                return@launch
            }
            val result = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setMainParValue("workmodecmd?", "cmd=shoot")
            if (result.isSuccess) {
                shooting = true
                // Called from inside the coroutine, but it launches its own job, so hideLoading
                // runs without waiting for the sequence.
                startTimedPhoto(
                    times = planNumber.split("P").firstOrNull()?.toIntOrNull()?:1,
                    timeString = planTime
                )
            }
            hideLoading()
        }
    }

    fun toggleRecording(start: Boolean) {
        showDialog()
        viewModelScope.launch { recordJob(start,this@ControlFirstGenerationViewModel) }
    }

    /**
     * Resyncs the UI with the camera's reported state. For NORM_REC it shows video and, if
     * running, restarts the countdown and shows recording. For PHOTO with shootstatus true it
     * shows plan mode and restarts the local interval from planNumber and planTime; other PHOTO
     * states show photo. Other modes leave the UI unchanged.
     */
    fun refreshRecordingTime() {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).getappInfo("getworkstate.cgi?")
            if (result.isSuccess) {
                if (result.data.isNotEmpty()) {
                    val resultMap = Tools.parseData(result.data)
                    val deviceMode = resultMap["workmode"]
                    if (deviceMode == "NORM_REC") {
                        view.setModeUi(CASE_MODE_VIDEO)
                        if (resultMap["running"] == "true") {
                            countdownTimer.start(0)
                            view.showRecordResult(true)
                        }
                    } else {
                        if (deviceMode == "PHOTO") {
                            if (resultMap["shootstatus"] == "true") {
                                view.setModeUi(CASE_MODE_PHOTO_PLAN)
                                val times = planNumber.split("P").firstOrNull()?.toIntOrNull()?:1
                                startTimedPhoto(times, planTime)
                            } else {
                                view.setModeUi(CASE_MODE_PHOTO)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets restoring before stopping, so data events during the 1.5 s wait cannot turn active back
     * on. It then stops the stream, clears active and opens settings.
     */
    fun goToDeviceSetting() {
        showDialog()
        viewModelScope.launch {
            restoring = true
            delay(500)
            player?.stop()
            active = false
            println("233441 stopP")
            delay(1000)
            hideLoading()
            view.openDeviceSettings()
        }
    }

    /**
     * Same exit sequence as goToDeviceSetting, but it first requires an SD card and ends with
     * showStopped.
     */
    fun goToDeviceAlbum() {
        showDialog()
        viewModelScope.launch {
            val ready: Boolean = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).isSdCardReady()
            if (!ready) {
                hideLoading()
                view.showMessage(R.string.text_no_sd_card)
                return@launch
            }
            restoring = true
            delay(500)
            player?.stop()
            active = false
            println("233441 stopP")
            delay(1000)
            hideLoading()
            view.showStopped()
        }
    }

    /**
     * Unlike the other writes, the name here is "sns_binning" with no ".cgi?" path, and bin is
     * echoed back so the view can tell which choice the result belongs to.
     */
    fun setBin(bin: Int, value: String) {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).setMainParValue("sns_binning", value)
            if (result.isSuccess) {
                view.showBinResult(true, bin)
            } else {
                view.showBinResult(false, bin)
            }
        }
    }
    fun applyMute(value: Boolean) {
        viewModelScope.launch { setMicJob(value, this@ControlFirstGenerationViewModel) }
    }
    override fun onCreate() {
        super.onCreate()
        println("fafasFsadf1111   onLifecycleCreate")
    }

    /**
     * Resumes polling, clears restoring, restarts the stream and resyncs the mode; brightness is
     * requested after 500 ms through a Handler on this thread's Looper.
     */
    override fun onResume() {
        super.onResume()
        println("fafasFsadf1111   onLifecycleResume")
        active = true
        if (restoring) {
            restoring = false
        }
        startPlay()
        view.showPlaying()

        refreshRecordingTime()
        Handler().postDelayed({
            requestParam("brightness")
        }, 500)
    }

    /**
     * Fetches the stream URL on every call and passes "" when the controller returns null data.
     */
    fun startPlay() {
        viewModelScope.launch {
            player?.let {
                val url =
                    DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).getLiveStreamUrl().data as String?
                it.setUrl(url ?: "")
            }

        }
    }

    /**
     * Ignored entirely while eventsEnabled is false. A value of 1 sets recording and, unless
     * restoring, active; any other value clears them. The first 1 while controlEnabled is true
     * clears it inside a coroutine, so the flag changes after this method returns.
     */
    fun handleControlEvent(event: Int) {
        if (eventsEnabled) {
            if (event == 1 && controlEnabled) {
                viewModelScope.launch {
                    controlEnabled = false

                }
            }
            recording = event == 1
            if (!restoring) {
                active = event == 1
            }
            view.showRecordingState(event == 1)
        }
    }

    override fun onStart() {
        super.onStart()
        println("fafasFsadf1111   onLifecycleStart")
    }

    /**
     * Pauses the battery and SD poll; onResume turns it back on.
     */
    override fun onStop() {
        super.onStop()
        println("fafasFsadf1111   onLifecycleStop")
        active = false
    }

    /**
     * Releases the player first, then stops the event stream and releases the controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        stopCameraEvent()
        DeviceLocator.getCameraController(this@ControlFirstGenerationViewModel).release()
    }

    /**
     * Shutter results act only on success: a video start starts the countdown and a video stop
     * stops it. Data events must look like {"info":{"value":1}}, which calls
     * handleControlEvent(1); malformed JSON is printed and dropped.
     */
    override fun onEvent(caseEvent: CaseEvent) {
        when (caseEvent) {
            is CaseEvent.ShutterResultEvent -> {
                println("==============ShutterEvent=${caseEvent.result}")
                if (caseEvent.result.success) {
                    view.onShutterCallback(caseEvent.result)
                    if (caseEvent.result.action == CaptureAction.ActionVideoStart) {
                        countdownTimer.start(0)
                    }
                    if (caseEvent.result.action == CaptureAction.ActionVideoStop) {
                        countdownTimer.stop()
                    }
                }
            }

            is CaseEvent.DataEvent -> {
                try {
                    val info = JSONObject(caseEvent.data.toString()).getJSONObject("info")
                    val value = info.getInt("value")
                    handleControlEvent(value)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            else -> {}
        }
    }

    /**
     * Implemented by the screen, which receives results from this view model; each index argument
     * echoes the selection index the caller passed in.
     */
    interface ControlView {
        fun showRange(current: Int, total: Int)

        fun showMessage(resId: Int)

        fun setModeUi(mode: CaseMode)

        fun showVideoSize(width: Int, height: Int)

        fun showInfo(name: String, value: String)

        fun showPlanTimeResult(success: Boolean, index: Int)

        fun showAudioState(enabled: Boolean)

        fun showStatus(capturing: Boolean, sum: String, beat: String)

        fun openDeviceSettings()

        fun onShutterCallback(result: ShutterResult)

        fun showRecordingState(recording: Boolean)

        fun showStopped()

        fun showPlaying()

        fun showSdState(ready: Boolean)

        /**
         * level is 1 to 4 from batteryToLevel, and full is true only when the reported capacity is
         * exactly "100".
         */
        fun showBattery(level: Int, full: Boolean)

        fun showBinResult(success: Boolean, index: Int)

        fun showRecordResult(recording: Boolean)

        fun showPlanCancelled()

        fun showPlanNumberResult(success: Boolean, index: Int)
    }
}
