/*
 * Stands in as the CaseController while no camera chip is detected. No call here reaches a device;
 * each returns at once with a fixed fallback. Flags come back false, numbers -1, strings empty,
 * lists and maps empty, and object results as default instances, so callers get a failed or empty
 * answer rather than a null. CaseManager holds one shared instance of this class and reports it
 * through chip returning None.
 */
package app.casemanager

import android.content.Context
import app.camera.CaseController
import app.camera.CaseMode
import app.camera.ChipType
import app.camera.CommandResult
import app.camera.DeviceWorkState
import app.camera.LiveStreamPlayer
import app.camera.Preference
import app.camera.ProgressCallback
import app.camera.WorkMode
import app.live.LivePlayerController
import app.media.AlbumDirectory
import app.media.MediaFileInfo
import com.quatenor.ascy.cmd.case_.DeviceInfo
import com.quatenor.ascy.cmd.case_.Media
import java.io.File

class NoneCase : CaseController() {
    /**
     * Returns a default DeviceInfo rather than an error, so a connect through this case looks
     * successful with blank device data. Callers can tell it apart via chip or
     * CaseManager.isNoneCase.
     */
    override suspend fun connectTo() = CommandResult<DeviceInfo>(data = DeviceInfo())

    override suspend fun reset(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun getappInfo(info: String): CommandResult<String> {
        return CommandResult(data = "")
    }

    override suspend fun setWifiPassword(password: String): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun updateFirmware(
        file: File,
        progressCallback: ProgressCallback
    ): CommandResult<Pair<Int, String>> {
        // The progress callback is never invoked; the pair of -1 and an empty string is the only
        // outcome.
        return CommandResult(data = -1 to "")
    }

    override suspend fun setValue(name: String, value: String): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    /**
     * This override is not suspending, unlike most others here, so it can be called outside a
     * coroutine.
     */
    override fun checkSdcard(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun setParameterValue(name: String, value: String): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun setParameterValue(mode: CaseMode, name: String, value: String): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun getParameterValues(keys: List<String>): CommandResult<Map<String, String>> {
        return CommandResult(data = mapOf())
    }

    override suspend fun getParameterValues(mode: CaseMode): CommandResult<Map<String, String>> {
        return CommandResult(data = mapOf())
    }

    /**
     * -1 is the no-device value for integer results in this class, also used by
     * getMaxLoopRecordTime and inside getResolution.
     */
    override suspend fun getBatteryLevel(): CommandResult<Int> {
        return CommandResult(data = -1)
    }

    override suspend fun setWifiName(name: String): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun getMediaFiles(
        directoryName: String,
        page: Int
    ): CommandResult<List<Media>> {
        return CommandResult(data = listOf())
    }

    override suspend fun getAlbumDirectoryList(): CommandResult<List<AlbumDirectory>> {
        return CommandResult(data = listOf())
    }

    override suspend fun initAlbumMedia(context: Context): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun getImageSize(): CommandResult<String> {
        return CommandResult(data = "")
    }

    override suspend fun getVideoSize(): CommandResult<String> {
        return CommandResult(data = "")
    }

    /**
     * Returns a plain Boolean, not wrapped in CommandResult, so false here cannot be told apart
     * from a device answering no; the same holds for isSdCardReady and getRecstate.
     */
    override suspend fun isVideoMode(): Boolean {
        return false
    }

    override suspend fun getRecordingState(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun setWifiInfo(name: String, password: String): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun isSdCardReady(): Boolean {
        return false
    }

    override suspend fun getRecstate(): Boolean {
        return false
    }

    override suspend fun getMainParValue(name: String, value: String): CommandResult<String> {
        return CommandResult(data = "")
    }

    override suspend fun setMainParValue(
        name: String,
        value: String
    ): CommandResult<String> {
        return CommandResult(data = "")
    }

    override suspend fun getAllCurrent(): CommandResult<Map<String, String>> {
        return CommandResult(data = mapOf())
    }

    override suspend fun getResolution(
        mode: CaseMode
    ): CommandResult<Pair<String, Int>> {
        // Pairs an empty resolution name with -1, the same sentinel shape as the result of
        // updateFirmware.
        return CommandResult(data = "" to -1)
    }

    override suspend fun getMaxLoopRecordTime(): CommandResult<Int> {
        return CommandResult(data = -1)
    }

    override suspend fun getPreferences(
        mode: CaseMode,
        context: Context
    ): CommandResult<List<Preference>> {
        return CommandResult(data = listOf())
    }

    override suspend fun setWorkMode(mode: CaseMode): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun getDeviceWorkState(): CommandResult<DeviceWorkState> {
        return CommandResult(data = DeviceWorkState())
    }

    override suspend fun deleteMediaFiles(paths: List<String>): CommandResult<Map<String, Boolean>> {
        // Unlike the other collection calls, this one echoes its input: each requested path maps
        // to false, e.g. ["a.jpg", "b.mp4"] gives {a.jpg=false, b.mp4=false}. A path given twice
        // collapses into one key, and an empty list gives an empty map.
        return CommandResult(data = paths.associateWith { false })
    }

    override suspend fun deleteMediaFile(path: String): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun getMediaFileInfo(url: String): CommandResult<MediaFileInfo> {
        // Returns zero-filled info, so callers that read its fields get values instead of a null.
        return CommandResult(data = MediaFileInfo(0, 0, ""))
    }

    override suspend fun syncTime(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun switchCamera(id: Int): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun formatSDCard(): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun getLiveStreamUrl(): CommandResult<String> {
        return CommandResult(data = "")
    }

    override suspend fun capture(caseWorkMode: CaseMode, work: Boolean): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    override suspend fun record(
        mode: CaseMode,
        work: Boolean
    ): CommandResult<Boolean> {
        return CommandResult(data = false)
    }

    /**
     * Unlike the other members, this one builds a real LivePlayerController, a new one on each
     * call, since nothing is cached here.
     */
    override fun getLiveStreamPlayer(): LiveStreamPlayer = LivePlayerController()

    override val chip: ChipType
        get() = ChipType.None

    /**
     * Returns an empty array, so iterating the supported modes yields nothing.
     */
    override fun getSupportModeList(): Array<WorkMode> = emptyArray()
}
