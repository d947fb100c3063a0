/*
 * Fans camera events out to registered observers and keeps per-mode state that subclasses fill in.
 * Observers join through addEventObserver and receive each CaseEvent built by setBatteryLevel,
 * syncResolutionChange or setShutterResult, all routed through dispatchEvent; release empties the
 * list. The open suspend command methods here return fixed defaults (empty, -1 or false), so a
 * subclass must override them to talk to the device. Mode values convert to and from CaseMode by
 * searching getSupportModeList, and resolution tables are stored per mode with
 * putCameraResolutionMap and read back with getCameraResolutionMap.
 */
package app.camera

import android.content.Context
import com.quatenor.ascy.cmd.case_.Media
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("unused")
abstract class CaseController : CameraController {

    companion object{

        const val CAMERA_ID_FRONT=0
        const val CAMERA_ID_REAR=1
        const val CAMERA_ID_FRONT_REAR=2
        const val CAMERA_ID_REAR_FRONT=3

    }

    /**
     * CopyOnWriteArrayList lets dispatchEvent iterate while another thread adds or removes an
     * observer; each dispatch walks the snapshot taken when it began, so an observer added
     * mid-dispatch only gets later events.
     */
    private val caseEventObserverList = CopyOnWriteArrayList<CaseEventObserver>()

    /**
     * 从外部模块同步过来的camera live stream id
     */
    var liveStreamId: String = ""

    /**
     * 外部模块同步过来的指定的相机ID
     */
    var cameraId:String = ""

    /**
     * Stays -1 until something outside this class assigns it, since no code here writes it.
     */
    var cameraNum:Int=-1

    /**
     * Only syncCurrentWorkMode can change it because the setter is private.
     */
    var currentMode: CaseMode = CaseMode.CASE_MODE_NONE
        private set

    /**
     * Each mode maps to an inner map keyed by Int; putCameraResolutionMap replaces a mode's whole
     * inner map rather than merging into it.
     */
    private val cameraResolutionMap = HashMap<CaseMode, HashMap<Int, ResItem>>()

    /**
     * addIfAbsent compares with equals, so registering an equal observer twice still gives one
     * delivery per event.
     */
    fun addEventObserver(observer: CaseEventObserver) {
        // 若观察者列表中没有该观察者，则添加到列表中
        caseEventObserverList.addIfAbsent(observer)
    }

    /**
     * Synchronized on the controller, so dispatches from different threads run one at a time and
     * every observer sees events in the same order; an observer that blocks in onEvent stalls
     * every other dispatcher.
     */
    @Synchronized
    fun dispatchEvent(caseEvent: CaseEvent) {
        caseEventObserverList.forEach {
            it.onEvent(caseEvent)
        }
    }

    /**
     * An unknown mode gets a new empty map that is not stored, so writing into it changes nothing
     * here; a stored mode returns the stored map itself.
     */
    fun getCameraResolutionMap(mode: CaseMode): HashMap<Int, ResItem> {
        return cameraResolutionMap[mode] ?: HashMap()
    }

    open suspend fun getCurrentStringValueByCMD(cmd: String): CommandResult<String> {
        return CommandResult(data = "")
    }

    open suspend fun getCurrentIntValueByCMD(cmd: String): CommandResult<Int> {
        return CommandResult(data = -1)
    }

    open suspend fun getParameterValuesByCMD(cmd: String): CommandResult<List<String>> {
        return CommandResult(data = listOf())
    }

    open suspend fun checkWifiConnected(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    open suspend fun getWorkMode(): CommandResult<CaseMode> {
        return CommandResult(data = CaseMode.CASE_MODE_NONE)
    }

    open suspend fun getRecordTime(): CommandResult<Int> {
        return CommandResult(data = -1)
    }

    open suspend fun getSDCardSpace(): CommandResult<SdCardSpace> {
        return CommandResult(data = SdCardSpace())
    }

    open suspend fun getResolutionIndex(): CommandResult<Int> {
        return CommandResult(data = -1)
    }

    /**
     * Unlike the other defaults this reports two cameras, and it does not suspend.
     */
    open fun getCameraNumResult(): CommandResult<Int> {
        return CommandResult(data = 2)
    }

    open suspend fun getMediaListByType(type: Int, page: Int): CommandResult<List<Media>> {
        return CommandResult(data = listOf())
    }

    open suspend fun refreshBattery() {

    }

    open suspend fun updateCameraNum() {

    }

    open suspend fun lock(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    open suspend fun powerOff(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    open suspend fun setNightMode(on: Boolean): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    open suspend fun getNightMode(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    open suspend fun getPreferences(
        mode: Int,
        context: Context,
        currentMap: HashMap<String, String>
    ): CommandResult<List<Preference>> {
        return CommandResult(data = listOf())
    }

    open suspend fun startCameraEvent() {
    }

    open fun stopCameraEvent() {
    }

    /**
     * True for exactly the four photo modes, the same ones getShutterAction maps to shot or
     * auto-capture actions.
     */
    fun isPhotoMode(mode: CaseMode): Boolean {
        return when (mode) {
            CaseMode.CASE_MODE_PHOTO,
            CaseMode.CASE_MODE_PHOTO_BLURT,
            CaseMode.CASE_MODE_PHOTO_TIMER,
            CaseMode.CASE_MODE_PHOTO_AUTO -> true
            else -> false
        }
    }

    /**
     * Keeps the caller's map by reference, so later edits by the caller show up in
     * getCameraResolutionMap.
     */
    fun putCameraResolutionMap(
        mode: CaseMode,
        list: HashMap<Int, ResItem>
    ) {
        cameraResolutionMap[mode] = list
    }

    /**
     * Afterwards dispatched events reach no one until observers are added again.
     */
    override fun release() {
        caseEventObserverList.clear()
    }

    /**
     * Removing an observer that was never added changes nothing.
     */
    fun removeEventObserver(observer: CaseEventObserver) {
        // 从观察者列表中移除该观察者
        caseEventObserverList.remove(observer)
    }

    /**
     * 上报相机电池电量
     * @param level Int
     */
    fun setBatteryLevel(level: Int) {
        // Observers run synchronously on the calling thread before this returns.
        dispatchEvent(CaseEvent.BatteryEvent(level))
    }

    fun syncCurrentWorkMode(mode: CaseMode) {
        currentMode = mode
    }

    /**
     * 上报相机分辨率改变
     *
     */
    fun syncResolutionChange(res: String, mode: Int) {
        dispatchEvent(CaseEvent.ResolutionEvent(res, mode))
    }

    /**
     * Compares toString of the receiver, so Int 1 and String "1" both match a mode whose value is
     * "1"; no match gives CASE_MODE_NONE.
     */
    fun Any.toCaseMode(): CaseMode {

        return this@CaseController.getSupportModeList()
            .find { it.value == this@toCaseMode.toString() }?.mode ?: CaseMode.CASE_MODE_NONE
    }


    /**
     * 获取相机对应模式的取值
     */
    fun CaseMode.toModeValue(): String {
        // Reverse of toCaseMode; a mode absent from the supported list yields "".
        return this@CaseController.getSupportModeList().find { it.mode == this }?.value ?: ""
    }


    /**
     * Derives the action from mode and work, copies elapsed onto the result, and passes it to the
     * one-argument overload, which a subclass can override to see every shutter report.
     */
    open fun setShutterResult(
        mode: CaseMode,
        work: Boolean,
        success: Boolean,
        errorCode: Int = -1,
        elapsed: Int = 0,
    ) {
        System.out.println("setShutterResult processEvent:mode=${mode} , work=$work")
        // VIDEO_LOOP with work true gives ActionVideoStart and with false ActionVideoStop;
        // PHOTO_TIMER ignores work and gives ActionOneShotTimer.
        val action = getShutterAction(mode, work)
        val shutterResult = ShutterResult(action, success, mode, errorCode)
        shutterResult.elapsed = elapsed
        setShutterResult(shutterResult)
    }

    open fun setShutterResult(result: ShutterResult) {
        dispatchEvent(CaseEvent.ShutterResultEvent(result))
    }

    /**
     * work only matters for the video and auto-capture modes; single-shot photo modes ignore it.
     */
    private fun getShutterAction(mode: CaseMode, work: Boolean): CaptureAction {
        return when (mode) {
            CaseMode.CASE_MODE_VIDEO,
            CaseMode.CASE_MODE_VIDEO_SLOW,
            CaseMode.CASE_MODE_VIDEO_LOOP,
            CaseMode.CASE_MODE_VIDEO_TIMELAPSE,
            -> {
                if (work) {
                    CaptureAction.ActionVideoStart
                } else {
                    CaptureAction.ActionVideoStop
                }
            }

            CaseMode.CASE_MODE_PHOTO,
            CaseMode.CASE_MODE_PHOTO_BLURT,
            -> {
                CaptureAction.ActionOneShot
            }

            CaseMode.CASE_MODE_PHOTO_TIMER -> {
                CaptureAction.ActionOneShotTimer
            }

            CaseMode.CASE_MODE_PHOTO_AUTO -> {
                if (work) {
                    CaptureAction.ActionAutoCaptureStart
                } else {
                    CaptureAction.ActionAutoCaptureStop
                }
            }

            else -> {
                // Any other mode, CASE_MODE_NONE included, is reported as a video stop.
                CaptureAction.ActionVideoStop
            }
        }
    }

}
