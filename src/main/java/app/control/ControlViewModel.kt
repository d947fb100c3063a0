/*
 * Runs a camera control screen: it keeps the screen's flags and camera settings, sends commands to
 * the camera controller from DeviceLocator in viewModelScope coroutines, and reports results
 * through a ControlListener. initEvent must run before any method that reports to event, since
 * event is lateinit. initEvent also registers this class as an observer and starts a loop that
 * polls battery and SD card state every three seconds while isControlEnabled is true. Camera
 * replies are JSON text with an "info" member, read by isValidJson, parseValue and the same nested
 * pattern in several methods. Lifecycle callbacks start and stop the live stream, and a
 * RepeatingTask drives the recording clock through RecTimerCallback.
 */
package app.control

import android.content.Context
import android.os.Handler
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import app.camera.CaptureAction
import app.camera.CaseEvent
import app.camera.CaseEventObserver
import app.camera.CaseMode
import app.camera.CommandResult
import app.camera.LiveStreamPlayer
import app.camera.PlayerListener
import app.camera.ShutterResult
import app.device.DeviceLocator
import app.util.RepeatingTask
import common.viewmodel.BaseViewModel
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.drameria.resourcelibrary.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

class ControlViewModel: BaseViewModel(), CaseEventObserver {

    /**
     * Set by initEvent; a call that reports to it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var event: ControlListener
    private var container: ViewGroup? = null
    /**
     * Stored once by attachPlayer; while it is null, play, stopPlay and the navigation methods
     * skip it through safe calls.
     */
    private var liveStreamPlayer: LiveStreamPlayer? = null
    /**
     * Follows the last value passed to controlCamera (true only for 1); onResume reads it to
     * decide whether to reset the preview.
     */
    private var isControlActive = true
    /**
     * Gates each round of the battery and SD poll in initEvent; onStop and the navigation methods
     * clear it, and onResume sets it again.
     */
    private var isControlEnabled = true
    /**
     * Set before leaving for the album or settings screen so that controlCamera does not change
     * isControlEnabled meanwhile; onResume clears it.
     */
    private var isSwitching = false
    /**
     * Built on first access with RecTimerCallback as its callback and a 1000 ms period; each
     * invocation of the callback runs recTimerCoroutine with the seconds value.
     */
    private val recordTimer: RepeatingTask by lazy(LazyThreadSafetyMode.NONE) {
        RepeatingTask(RecTimerCallback(), 1000L)
    }
    /**
     * Cleared by controlCamera when it starts a preview reset; only setCameraReady raises it
     * again.
     */
    private var isCameraReady = true
    private var isControlAllowed = true
    /**
     * Loop condition of getPlanState; it is cleared when the camera reports is_working 0 or when
     * snapshot_stop succeeds.
     */
    private var isPlanning = true
    private var mode = 1
    private var snapMode = 0
    /**
     * -1 means no plan count; stopPlan puts it back to -1.
     */
    private var planNumber = -1
    private var job: Job? = null

    fun setSwitching(value: Boolean) {
        isSwitching = value
    }

    fun isSwitching(): Boolean {
        return isSwitching
    }

    fun setControlAllowed(value: Boolean) {
        isControlAllowed = value
    }

    fun isControlAllowed(): Boolean {
        return isControlAllowed
    }

    fun setPlanning(value: Boolean) {
        isPlanning = value
    }

    fun isPlanning(): Boolean {
        return isPlanning
    }

    fun setCameraReady(value: Boolean) {
        isCameraReady = value
    }

    fun isCameraReady(): Boolean {
        return isCameraReady
    }

    fun setControlEnabled(value: Boolean) {
        isControlEnabled = value
    }

    fun isControlEnabled(): Boolean {
        return isControlEnabled
    }

    fun setControlActive(value: Boolean) {
        isControlActive = value
    }

    fun isControlActive(): Boolean {
        return isControlActive
    }

    /**
     * Returns the same lazy instance that onEvent and queryRecordingTime start and stop, so
     * outside callers share its state.
     */
    fun getLiveStreamRecordTimer(): RepeatingTask {
        return recordTimer
    }

    /**
     * Acts only while no player is held, so repeated calls keep the first player and container; if
     * the controller returns no player, nothing is stored and a later call tries again.
     */
    fun attachPlayer(container: ViewGroup) {
        if (liveStreamPlayer == null) {
            val player = DeviceLocator.getCameraController(this).getLiveStreamPlayer() ?: return
            player.attach(container, playerListener)
            this.liveStreamPlayer = player
            this.container = container
        }
    }

    fun getContainer() : ViewGroup? {
        return container
    }

    /**
     * Replaces only the stored reference; the player stays attached to the container that was
     * passed to attachPlayer.
     */
    fun setContainer(container: ViewGroup?) {
        this.container = container
    }

    /**
     * The value returned by getPreferences is not used here.
     */
    fun loadPreferences(context: Context) {
        viewModelScope.launch {
            DeviceLocator.getCameraController(this@ControlViewModel).getPreferences(CaseMode.CASE_MODE_NONE, context)
        }
    }

    fun setPlanCnt(planCnt: Int) {
        planNumber = planCnt
    }

    fun getPlanCnt(): Int {
        return planNumber
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun getMode(): Int {
        return mode
    }

    /**
     * Has the same effect as setMode.
     */
    fun changeMode(mode: Int) {
        this.mode = mode
    }

    fun setSnapMode(snapMode: Int) {
        this.snapMode = snapMode
    }

    fun getSnapMode(): Int {
        return snapMode
    }

    /**
     * event is stored before the observer is registered, because onEvent reports through it.
     * Inside the coroutine, camera events start first, then the mic state is read once, then the
     * poll runs until viewModelScope is cancelled, with delay as its cancellation point.
     */
    fun initEvent(event: ControlListener) {
        this.event = event
        DeviceLocator.getCameraController(this).addEventObserver(this)
        viewModelScope.launch {
            DeviceLocator.getCameraController(this@ControlViewModel).startCameraEvent()
            val result = DeviceLocator.getCameraController(this@ControlViewModel).getMainParValue("mic")
            if (result.isSuccess) {
                // parseValue returns an empty result for any unexpected reply, which is reported
                // as mic off.
                event.onMicChanged(parseValue(result.data) == "1")
            }
            // poll battery and SD card state while the control screen is active
            while (true) {
                // A disabled round is skipped, but the 3000 ms delay still runs, so polling
                // resumes within three seconds of control being enabled again.
                if (isControlEnabled()) {
                    getBattery()
                    sdState()
                }
                delay(3000)
            }
        }
    }

    /**
     * Returns at once; camera events restart one second later in the coroutine.
     */
    fun startCameraEventCon() {
        viewModelScope.launch {
            delay(1000)
            DeviceLocator.getCameraController(this@ControlViewModel).startCameraEvent()
        }
    }

    fun stopCameraEvent() {
        DeviceLocator.getCameraController(this).stopCameraEvent()
    }

    /**
     * Only resets the count and cancels job; a running getPlanState loop goes on until isPlanning
     * turns false.
     */
    fun stopPlan() {
        planNumber = -1
        job?.cancel()
    }

    /**
     * Polls getsnapinfo once per second while isPlanning is true. For
     * {"info":{"is_working":1,"snap_cnt":10,"snap_seq":3}} it sends onPlanProgress(true, "10",
     * "3") on the main thread. is_working 0 clears isPlanning and calls onPlanStopped, so the loop
     * ends after the next delay. Each call starts its own loop, so two calls poll twice per
     * second.
     */
    fun getPlanState() {
        viewModelScope.launch {
            while (isPlanning()) {
                val result = DeviceLocator.getCameraController(this@ControlViewModel).getappInfo("getsnapinfo")
                println("hasbdhjasbd  " + result.data)
                if (result.isSuccess && isValidJson(result.data)) {
                    val jsonObject = JSONObject(result.data)
                    if (jsonObject.has("info") && isValidJson(jsonObject.get("info").toString())) {
                        val infoObject = JSONObject(jsonObject.get("info").toString())
                        val isWorking = infoObject.get("is_working")
                        val snapCnt = infoObject.get("snap_cnt")
                        val snapSeq = infoObject.get("snap_seq")
                        // equals(1) holds only when JSONObject parsed the value as an Int 1. A
                        // string "1" or a number such as 1.0 matches neither branch, and the loop
                        // keeps polling.
                        if (isWorking.equals(1)) {
                            withContext(Dispatchers.Main) {
                                // snap_cnt and snap_seq must be integer text here, as
                                // Integer.parseInt throws NumberFormatException otherwise.
                                planStateCoroutine(
                                    Integer.parseInt(snapCnt.toString()),
                                    Integer.parseInt(snapSeq.toString())
                                )
                            }
                        }
                        if (isWorking.equals(0)) {
                            setPlanning(false)
                            event.onPlanStopped()
                        }
                    }
                }
                delay(1000)
            }
        }
    }

    /**
     * Only a JSON object counts, as the callers read it with JSONObject: "", a plain string such as
     * the camera's {"info":"fail"} info, or malformed text gives false.
     */
    fun isValidJson(jsonString: String): Boolean {
        return try {
            // Parsing to Any lets Gson choose the type: a JSON object becomes a Map, while arrays,
            // numbers, strings and booleans become other types and fail the check.
            val gson = Gson()
            gson.fromJson(jsonString, Any::class.java) is Map<*, *>
        } catch (e: JsonSyntaxException) {
            false
        }
    }

    /**
     * Unwraps {"info":{"value":...}}: for {"info":{"value":1}} it returns "1". A missing key at
     * either level, or non-object text, gives an empty result.
     */
    fun parseValue(data: String): String {
        if (isValidJson(data)) {
            val jsonObject = JSONObject(data)
            if (jsonObject.has("info")) {
                val info = jsonObject.get("info")
                if (isValidJson(info.toString())) {
                    val infoObject = JSONObject(info.toString())
                    if (infoObject.has("value")) {
                        return infoObject.get("value").toString()
                    }
                }
            }
        }
        return ""
    }

    /**
     * A one-shot form of the getsnapinfo query, used by resetPreview. When is_working is Int 1, it
     * reports progress and restarts the getPlanState loop through firstPlanStateCoroutine; any
     * other value does nothing.
     */
    fun updateTimeFirst() {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).getappInfo("getsnapinfo")
            println("hasbdhjasbd  " + result.data)
            if (result.isSuccess && isValidJson(result.data) ) {
                val jsonObject = JSONObject(result.data)
                if (jsonObject.has("info") && isValidJson(jsonObject.get("info").toString())) {
                    val infoObject = JSONObject(jsonObject.get("info").toString())
                    val isWorking = infoObject.get("is_working")
                    val totalCnt = infoObject.get("snap_cnt")
                    val snapSeq = infoObject.get("snap_seq")
                    println("knhdfjksnd  "+(isWorking == "0")+"  "+(isWorking == 0)+"  "+(isWorking.equals(0))+" ")
                    // when matches by equals, so only an Int 1 selects the first branch; a string
                    // "1" matches no branch.
                    when (isWorking) {
                        1 -> {
                            withContext(Dispatchers.Main) {
                                firstPlanStateCoroutine(
                                    Integer.parseInt(totalCnt.toString()),
                                    Integer.parseInt(snapSeq.toString())
                                )
                            }
                        }
                        0 -> {}
                    }
                }
            }
        }
    }

    /**
     * On success, the reply's Boolean goes to onRecordingChanged on the main thread;
     * checkVideoStatusCoroutine uses data!!, so a successful result with null data throws there.
     */
    fun checkVideoStatus() {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).getRecordingState()
            println("checkVideoStatus "+result.isSuccess+" "+result.data)
            if (result.isSuccess) {
                withContext(Dispatchers.Main) {
                    checkVideoStatusCoroutine(result)
                }
            }
        }
    }

    /**
     * Suspends instead of launching, so it runs inside the caller's coroutine, such as the poll
     * loop in initEvent. For {"info":{"capacity":80,"charge":1}} it calls updateBattery(80, true).
     * A charge other than Int 1 reports false, and a missing capacity or charge skips the update.
     */
    suspend fun getBattery() {
        val result = DeviceLocator.getCameraController(this).getappInfo("getbatteryinfo")
        if (result.isSuccess) {
            println("jashdsuiadhuaidhuia  " + result.data)
            if (result.data.isNotEmpty() && isValidJson(result.data)) {
                val jsonObject = JSONObject(result.data)
                if (jsonObject.has("info")) {
                    val info = jsonObject.get("info")
                    if (isValidJson(info.toString())) {
                        val infoObject = JSONObject(info.toString())
                        if (infoObject.has("capacity") && infoObject.has("charge")) {
                            val capacity = infoObject.get("capacity")
                            if (infoObject.get("charge").equals(1)) {
                                event.updateBattery(Integer.parseInt(capacity.toString()), true)
                            } else {
                                event.updateBattery(Integer.parseInt(capacity.toString()), false)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports SD readiness on every call, whether or not it changed.
     */
    suspend fun sdState() {
        val ready = DeviceLocator.getCameraController(this).isSdCardReady()
        event.setSdVisible(ready)
    }

    /**
     * Reads one named setting and passes its value to onSettingChanged as an Int; a value that is
     * not integer text makes Integer.parseInt throw.
     */
    fun getParValue(name: String) {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).getMainParValue(name)
            if (result.isSuccess && isValidJson(result.data)) {
                val jsonObject = JSONObject(result.data)
                if (jsonObject.has("info")) {
                    val info = jsonObject.get("info")
                    if (isValidJson(info.toString())) {
                        val infoObject = JSONObject(info.toString())
                        if (infoObject.has("value")) {
                            val value = infoObject.get("value")
                            println("kljflksdjfhnksd  $name=$value")
                            event.onSettingChanged(name, Integer.parseInt(value.toString()))
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the command succeeds and the reply's info is exactly the string "set
     * success". A failed command, non-object text or any other info gives false.
     */
    suspend fun setParValue(name: String, value: String): Boolean {
        val result = DeviceLocator.getCameraController(this).setMainParValue(name, value)
        if (result.isSuccess) {
            var success = false
            if (isValidJson(result.data)) {
                val jsonObject = JSONObject(result.data)
                if (jsonObject.has("info")) {
                    // == on Any calls equals, so an Int or a nested object in info never matches
                    // the string.
                    success = jsonObject.get("info") == "set success"
                }
            }
            return success
        }
        return false
    }

    /**
     * Writes sns_binning and passes pos back unchanged with the outcome. Unlike setParValue,
     * success here means only that the command succeeded; the reply text is not checked.
     */
    fun setBIN(pos: Int, value: String) {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).setMainParValue("sns_binning", value)
            if (result.isSuccess) {
                event.setBinSelection(true, pos)
            } else {
                event.setBinSelection(false, pos)
            }
        }
    }

    /**
     * Same pattern as setBIN for snap_cnt; planCount is passed back unchanged.
     */
    fun setPlanCntVal(planCount: Int, value: String) {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).setMainParValue("snap_cnt",value)
            println("ksdjfglkdshfjk  "+result.isSuccess+"  "+value)
            if (result.isSuccess) {
                event.setPlanNumberSelection(true, planCount)
            } else {
                event.setPlanNumberSelection(false, planCount)
            }
        }
    }

    /**
     * Same pattern for snap_mode; minutes is passed back unchanged.
     */
    fun setPlanTimeValue(minutes: Int, value: String) {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).setMainParValue("snap_mode", value)
            if (result.isSuccess) {
                event.setPlanTimeSelection(true, minutes)
            } else {
                event.setPlanTimeSelection(false, minutes)
            }
        }
    }

    /**
     * Restarts the record clock from the camera's getrecduration reply: {"info":{"duration":42}}
     * calls recordTimer.start(42). A missing duration key makes JSONObject.get throw
     * JSONException.
     */
    fun queryRecordingTime() {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).getappInfo("getrecduration")
            if (isValidJson(result.data) && result.data != "") {
                val jsonObject = JSONObject(result.data)
                if (jsonObject.has("info") && isValidJson(jsonObject.get("info").toString())) {
                    val duration = JSONObject(jsonObject.get("info").toString()).get("duration")
                    // A duration of Int 0 starts the clock at 0. Any other value must be integer
                    // text for parseInt.
                    if (duration != 0) recordTimer.start(Integer.parseInt(duration.toString()))
                    else recordTimer.start(0)
                }
            }
        }
    }

    /**
     * The dialog shown here is hidden on both paths in the coroutine. The no-SD path hides it
     * before returning, and the capture path hides it after single_snapshot, whether or not that
     * succeeded.
     */
    fun photo() {
        showDialog()
        viewModelScope.launch {
            if (!DeviceLocator.getCameraController(this@ControlViewModel).isSdCardReady()) {
                hideLoading()
                event.showMessage(R.string.text_no_sd_card)
                return@launch
            }
            val result = DeviceLocator.getCameraController(this@ControlViewModel).getappInfo("single_snapshot")
            if (result.isSuccess) event.showMessage(R.string.text_photo_success)
            hideLoading()
        }
    }

    /**
     * Sends no record command. After the SD check it only queries the recording state; if that
     * query succeeds, it reports the start argument, not the returned state, to
     * onRecordingChanged.
     */
    fun onVideo(start: Boolean) {
        showDialog()
        viewModelScope.launch {
            if (!DeviceLocator.getCameraController(this@ControlViewModel).isSdCardReady()) {
                hideLoading()
                event.showMessage(R.string.text_no_sd_card)
                return@launch
            }
            val result = DeviceLocator.getCameraController(this@ControlViewModel).getRecordingState()
            if (result.isSuccess)  {
                event.onRecordingChanged(start)
            }
            hideLoading()
        }
    }

    /**
     * Same mic read that initEvent does once, available for later resyncs.
     */
    fun refreshMic() {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).getMainParValue("mic")
            if (result.isSuccess) {
                event.onMicChanged(parseValue(result.data) == "1")
            }
        }
    }

    /**
     * flag false sends snapshot_stop; on success it clears isPlanning and calls onPlanStopped.
     * flag true sends snapshot; on success it sets isPlanning before getPlanState, because that
     * loop would exit at once with the flag false. The dialog is hidden on every branch.
     */
    fun onPlaning(flag: Boolean) {
        showDialog()
        viewModelScope.launch {
            if (!DeviceLocator.getCameraController(this@ControlViewModel).isSdCardReady()) {
                hideLoading()
                event.showMessage(R.string.text_no_sd_card)
                return@launch
            }
            when(flag) {
                false -> {
                    val result = DeviceLocator.getCameraController(this@ControlViewModel).getappInfo("snapshot_stop")
                    if (result.isSuccess) {
                        setPlanning(false)
                        event.onPlanStopped()
                    }
                    hideLoading()
                }
                true -> {
                    val result = DeviceLocator.getCameraController(this@ControlViewModel).getappInfo("snapshot")
                    if (result.isSuccess) {
                        setPlanning(true)
                        getPlanState()
                    }
                    hideLoading()
                }
            }
        }
    }

    /**
     * Order before navigating: mark switching so controlCamera leaves isControlEnabled alone, wait
     * 500 ms, stop the stream, disable control (which pauses the battery and SD poll), wait one
     * second, then hide the dialog and open the album. onResume later resets switching and
     * enabled.
     */
    fun goToDeviceAlbum() {
        showDialog()
        viewModelScope.launch {
            if (!DeviceLocator.getCameraController(this@ControlViewModel).isSdCardReady()) {
                hideLoading()
                event.showMessage(R.string.text_no_sd_card)
                return@launch
            }
            setSwitching(true)
            delay(500)
            liveStreamPlayer?.stop()
            setControlEnabled(false)
            println("233441 stopP")
            delay(1000)
            hideLoading()
            event.openSkipActivity()
        }
    }

    /**
     * Same sequence as goToDeviceAlbum, without the SD card check, ending in openSettings.
     */
    fun goToDeviceSetting() {
        showDialog()
        viewModelScope.launch {
            setSwitching(true)
            delay(500)
            liveStreamPlayer?.stop()
            setControlEnabled(false)
            println("233441 stopP")
            delay(1000)
            hideLoading()
            event.openSettings()
        }
    }

    /**
     * Reports nothing on success; on a failed write it reports the opposite of state through
     * onMicChanged.
     */
    fun setMicState(state: Boolean) {
        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@ControlViewModel).setMainParValue("mic", if (state) "1" else "0")
            if (!result.isSuccess) {
                event.onMicChanged(!state)
            }
        }
    }

    /**
     * When control is allowed, value 1 with the camera ready clears isCameraReady, sets isp_auto
     * to 1 and resets the preview 500 ms later. Any value updates isControlActive and the
     * recording layout, and also isControlEnabled unless a screen switch is under way. With
     * isControlAllowed false, the call does nothing.
     */
    fun controlCamera(value: Int) {
        if (isControlAllowed) {
            if (value == 1 && isCameraReady) {
                viewModelScope.launch {
                    // Once this is false, later value-1 calls skip this block until
                    // setCameraReady(true). Meanwhile, onResume calls resetPreview while control
                    // is active.
                    setCameraReady(false)
                    println("sjkhbnasjlkdhnlajskdhnoalsj  ==" + value + "  ==" + isControlAllowed() + "  ==" + isCameraReady())
                    setParValue("isp_auto", "1")
                    // Handler() without a Looper binds to the current thread's looper;
                    // viewModelScope runs on the main thread, so resetPreview is posted to the
                    // main looper.
                    Handler().postDelayed({
                        resetPreview()
                    }, 500)
                }
            }
            isControlActive = value == 1
            if (!isSwitching) isControlEnabled = value == 1
            event.updateRecordingLayout(value == 1)
        }
    }

    /**
     * Shutter results are forwarded only when successful; a video start restarts the record clock
     * from 0, and a video stop halts it. A DataEvent is read as {"info":{"value":n}}, and n goes
     * to controlCamera; malformed data is printed and dropped. Other events are ignored.
     */
    override fun onEvent(caseEvent: CaseEvent) {
        when (caseEvent) {
            is CaseEvent.ShutterResultEvent -> {
                println("==============ShutterEvent=" + caseEvent.result)
                if (caseEvent.result.success) {
                    event.onShutterResult(caseEvent.result)
                    if (caseEvent.result.action == CaptureAction.ActionVideoStart)
                        recordTimer.start(0)
                    if (caseEvent.result.action == CaptureAction.ActionVideoStop)
                        recordTimer.stop()
                }
            }
            is CaseEvent.DataEvent -> {
                try {
                    controlCamera(JSONObject(caseEvent.data.toString()).getJSONObject("info").getInt("value"))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            else -> {}
        }
    }

    /**
     * After the base cleanup, it releases the player, stops camera events and releases the
     * controller, in that order.
     */
    override fun onDestroy() {
        super.onDestroy()
        liveStreamPlayer?.release()
        stopCameraEvent()
        DeviceLocator.getCameraController(this).release()
    }

    /**
     * Calls made from viewModelScope coroutines arrive on the main thread; calls made from onEvent
     * arrive on whatever thread delivers the event.
     */
    interface ControlListener {
        fun updateRecordingLayout(switch: Boolean)
        fun onPlanStopped()
        fun onPlanIdle()
        fun onMicChanged(switch: Boolean)
        fun onShutterResult(result: ShutterResult)
        fun onRecordingChanged(enable: Boolean)
        fun setPlanNumberSelection(success: Boolean, pos: Int)
        fun setPlanTimeSelection(success: Boolean, pos: Int)
        fun setBinSelection(success: Boolean, pos: Int)
        fun onPlanProgress(capturing: Boolean, plan: String, bps: String)
        fun onSettingChanged(name: String, value: Int)
        /**
         * recTimerCoroutine always passes -1 as deviation.
         */
        fun onRecordTick(time: Int, deviation: Int)
        fun updateBattery(capacity: Int, charging: Boolean)
        fun setSdVisible(ready: Boolean)
        fun refreshSettings()
        @StringRes
        fun showMessage(resId: Int)
        fun openSkipActivity()
        fun openSettings()
        fun onPreviewSizeChanged(width: Int, height: Int)
    }

    /**
     * Shows the dialog and re-reads the recording state and plan progress, then 600 ms later asks
     * the screen to refresh its settings and hides the dialog. The two reads run as separate
     * coroutines and are not awaited, so only the delay places them before refreshSettings.
     */
    fun resetPreview() {
        showDialog()
        checkVideoStatus()
        updateTimeFirst()
        Handler().postDelayed({
            event.refreshSettings()
            hideLoading()
        }, 600)
    }

    override fun onStart() {
        super.onStart()
        println("fafasFsadf1111   onLifecycleStart")
    }

    /**
     * Re-enables control and clears switching, both set by the navigation methods, then restarts
     * the stream and resyncs the record clock. After 500 ms it resets the preview if an earlier
     * value-1 event left the camera not ready while control is active.
     */
    override fun onResume() {
        super.onResume()
        println("fafasFsadf1111   onLifecycleResume")
        isControlEnabled = true
        if (isSwitching) isSwitching = false
        play()
        queryRecordingTime()
        Handler().postDelayed({
            if (isControlActive && !isCameraReady) resetPreview()
            println("oasdjiakdjiaksjdi  $isControlActive  $isCameraReady")
        }, 500)
    }

    override fun onPause() {
        super.onPause()
        println("fafasFsadf1111   onLifecyclePause")
        stopPlay()
    }

    override fun onCreate() {
        super.onCreate()
        println("fafasFsadf1111   onLifecycleCreate")
    }

    /**
     * Disabling control pauses the battery and SD poll in initEvent until onResume.
     */
    override fun onStop() {
        super.onStop()
        println("fafasFsadf1111   onLifecycleStop")
        isControlEnabled = false
    }

    /**
     * Passed to the player in attachPlayer; of its callbacks, only size changes reach the screen,
     * through onPreviewSizeChanged.
     */
    val playerListener = object : PlayerListener {
        override fun onStart() {
            println("==play onFirstFrameRender")
        }

        override fun onPlayingChanged(paused: Boolean) {
            println("==play onPlayComplete")
        }

        override fun onSizeChanged(width: Int, height: Int) {
            println("==play onVideoSize  width=$width  height=$height")
            event.onPreviewSizeChanged(width, height)
        }

        override fun onStop() {
        }
    }

    /**
     * Gives the player the controller's live stream URL, or an empty string when the data is null;
     * the cast throws if the data is of another type.
     */
    fun play() {
        viewModelScope.launch {
            liveStreamPlayer?.setUrl(
                (DeviceLocator.getCameraController(this@ControlViewModel).getLiveStreamUrl().data as String?) ?: ""
            )
        }
    }

    fun stopPlay() {
        viewModelScope.launch {
            liveStreamPlayer?.stop()
        }
    }

    /**
     * Set by the shutter: true starts a recording and false stops it, through recordCoroutine.
     */
    var videoActive = false
        set(value) {
            field = value
            // Every assignment, even of the same value, shows the dialog and sends a record
            // command; recordCoroutine hides the dialog again.
            showDialog()
            viewModelScope.launch { recordCoroutine(value) }
        }

    private fun refreshLoopTimeCoroutine() {
    }


    /**
     * Only starting checks the SD card; stopping always sends the command. The command's result is
     * not used, and the dialog is hidden either way.
     */
    private suspend fun recordCoroutine(record: Boolean) {

        if (record) {
            val camera = DeviceLocator.getCameraController(this)
            if (!camera.isSdCardReady()) {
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
        event.onRecordingChanged(result.data!!)
    }


    /**
     * Turns elapsed seconds into the shown time. With loopTime 5, time 310 shows 310 % 300 = 10.
     * When time reaches exactly loopTime * 60, the clock stops and is reloaded from the camera's
     * duration, which starts it again.
     */
    private suspend fun recTimerCoroutine(time: Int) {
        // !! throws if the controller returns no data.
        val loopTime = DeviceLocator.getCameraController(this).getMaxLoopRecordTime().data!!
        println("kdjhfsdhfnjuskdn  $loopTime")

        // With loop recording on, the shown time wraps around the loop length (minutes)
        if (loopTime > 0) {
            event.onRecordTick(time % (loopTime * 60), -1)
        } else {
            event.onRecordTick(time, -1)
        }

        // Uses equality, not >=, so the reload happens only on a tick that lands exactly on
        // loopTime * 60.
        if (loopTime > 0 && time == loopTime * 60) {
            recordTimer.stop()
            queryRecordingTime()
        }


    }


    private fun firstPlanStateCoroutine(snapCount: Any, snapSeq: Any) {
        event.onPlanProgress(true, snapCount.toString(), snapSeq.toString())
        // getPlanState loops only while isPlanning is true, so polling resumes here only if that
        // flag has not been cleared.
        getPlanState()

    }

    private fun planStateCoroutine(snapCount: Any, snapSeq: Any) {
        event.onPlanProgress(true, snapCount.toString(), snapSeq.toString())
    }

    /**
     * Implements the (Int, Boolean) function type that RepeatingTask is given. The started flag is
     * ignored, and each call launches its own coroutine because invoke cannot suspend.
     */
    inner  class RecTimerCallback : (Int,Boolean)->Unit{
        override fun invoke(seconds: Int, started: Boolean) {
            viewModelScope.launch {
                recTimerCoroutine(seconds)
            }
        }
    }
}
