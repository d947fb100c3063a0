package app.camera

import android.content.Context
import com.quatenor.ascy.cmd.case_.DeviceInfo
import com.quatenor.ascy.cmd.case_.Media
import java.io.File
import app.media.AlbumDirectory
import app.media.MediaFileInfo

/**
 * Every member here except getSupportModeList, checkSdcard, release, chip and getLiveStreamPlayer
 * suspends, so calls must come from a coroutine.
 */
interface CameraController {
    val chip:ChipType
    suspend fun connectTo(): CommandResult<DeviceInfo>

    suspend fun setWifiName(name: String): CommandResult<Boolean>
    suspend fun setWifiPassword(password: String): CommandResult<Boolean>
    suspend fun setWifiInfo(name: String, password: String): CommandResult<Boolean>

    fun getSupportModeList(): Array<WorkMode>

    suspend fun setWorkMode(mode: CaseMode): CommandResult<Boolean>

    /**
     * The result is nullable on most later members, so callers must handle null as well as a
     * failed CommandResult; the ones callers read directly (record, capture, formatSDCard,
     * deleteMediaFile, getappInfo, setValue, getMaxLoopRecordTime) are never null.
     */
    suspend fun record(mode: CaseMode, work: Boolean): CommandResult<Boolean>
    suspend fun capture(caseWorkMode: CaseMode, work: Boolean): CommandResult<Boolean>

    suspend fun getParameterValues(mode: CaseMode): CommandResult<Map<String, String>>

    suspend fun getParameterValues(keys: List<String>): CommandResult<Map<String, String>>

    suspend fun setParameterValue(mode: CaseMode, name: String, value: String): CommandResult<Boolean>

    suspend fun setParameterValue(name: String, value: String): CommandResult<Boolean>

    suspend fun getAllCurrent(): CommandResult<Map<String, String>>
    suspend fun getAlbumDirectoryList(): CommandResult<List<AlbumDirectory>>?
    suspend fun getMediaFiles(directoryName:String,page:Int): CommandResult<List<Media>>?
    suspend fun getMediaFileInfo(url:String):CommandResult<MediaFileInfo>?
    suspend fun initAlbumMedia(context:Context): CommandResult<Boolean>?
    suspend fun switchCamera(id: Int):CommandResult<Boolean>?
    suspend fun isSdCardReady():Boolean
    suspend fun formatSDCard():CommandResult<Boolean>
    suspend fun getVideoSize():CommandResult<String>?
    suspend fun getImageSize():CommandResult<String>?
    suspend fun getBatteryLevel():CommandResult<Int>?
    fun checkSdcard(): CommandResult<Boolean>
    suspend fun deleteMediaFile(path:String):CommandResult<Boolean>
    suspend fun reset():CommandResult<Boolean>?
    suspend fun getDeviceWorkState(): CommandResult<DeviceWorkState>?
    suspend fun getappInfo(info:String):CommandResult<String>
    suspend fun getResolution(mode: CaseMode):CommandResult<Pair<String,Int>>?
    suspend fun updateFirmware( file: File,  progressCallback: ProgressCallback):CommandResult<Pair<Int,String>>?
    suspend fun setValue(name:String, value:String):CommandResult<Boolean>
    suspend fun syncTime():CommandResult<Boolean>?
    suspend fun getMaxLoopRecordTime():CommandResult<Int>
    suspend fun getPreferences(mode: CaseMode,context:Context): CommandResult<List<Preference>>
    /**
     * getRecstate, isVideoMode and isSdCardReady return a bare Boolean and carry no CommandResult detail.
     */
    suspend fun getRecstate():Boolean
    suspend fun isVideoMode():Boolean
    suspend fun getRecordingState():CommandResult<Boolean>
    /**
     * The result is keyed by path with a Boolean for each key, so partial success can be reported.
     */
    suspend fun deleteMediaFiles(paths:List<String>):CommandResult<Map<String,Boolean>>
    suspend fun getMainParValue(name:String, value:String = ""):CommandResult<String>
    suspend fun setMainParValue(name:String, value: String):CommandResult<String>
    /**
     * The stream URL is wrapped in CommandResult, and the player may be null.
     */
    suspend fun getLiveStreamUrl():CommandResult<String>
    fun getLiveStreamPlayer(): LiveStreamPlayer?
    fun release()
}
