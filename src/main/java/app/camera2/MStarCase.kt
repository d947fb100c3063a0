package app.camera2

import android.content.Context
import app.camera.CaseMode
import app.camera.ChipType
import app.camera.CommandResult
import app.camera.DeviceWorkState
import app.camera.Preference
import app.camera.WorkMode
import app.media.AlbumDirectory
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.DeviceInfo
import org.json.JSONException
import org.json.JSONObject

/**
 * Controller of an MStar camera: Config.cgi commands and the /app/ JSON API through MsProtocol,
 * camera events through CameraEventMessage (TCP 6311), live view through LivePlayerController.
 */
class MStarCase : WifiCase() {

    companion object {
        /** Files per album page. */
        const val PAGE_SIZE = 20
    }

    override val protocol = MsProtocol()

    private val modeList = arrayOf(
        WorkMode(CaseMode.CASE_MODE_VIDEO, "VIDEO"),
        WorkMode(CaseMode.CASE_MODE_PHOTO, "PHOTO"),
        WorkMode(CaseMode.CASE_MODE_SETTING_IN, "SETTING"),
    )

    override val chip: ChipType
        get() = ChipType.MStar

    override suspend fun connectTo(): CommandResult<DeviceInfo> {
        val menu = protocol.getParameterValue("Camera.Menu.*")
        if (menu.replyCode() != 0) return CommandResult(data = DeviceInfo(chip = chip))
        val preview = protocol.getPreviewParamStatus().data.map
        return CommandResult(0, DeviceInfo(
            version = protocol.getFirmwareVersion(menu.data.map),
            mode = protocol.getWorkMode(preview),
            hasSdCard = protocol.hasSdcard(menu.data.map),
            chip = chip
        ))
    }

    override fun getSupportModeList() = modeList

    /**
     * The album modes enter and leave playback; the other modes set Camera.Menu.UIMode. A mode
     * missing from the list is refused without a request.
     */
    override suspend fun setWorkMode(mode: CaseMode): CommandResult<Boolean> {
        val result = when (mode) {
            CaseMode.CASE_MODE_ALBUM_IN, CaseMode.CASE_MODE_ALBUM_OUT ->
                protocol.playback(mode == CaseMode.CASE_MODE_ALBUM_IN).toResult()
            else -> {
                val value = mode.toModeValue()
                if (value.isEmpty()) return CommandResult(data = false)
                protocol.setWorkMode(value).toResult()
            }
        }
        if (result.isSuccess) syncCurrentWorkMode(mode)
        return result
    }

    /**
     * Video=record toggles, so it is sent only when the camera is not already in the asked state.
     */
    override suspend fun record(mode: CaseMode, work: Boolean): CommandResult<Boolean> {
        val status = protocol.getParameterValue("Camera.Preview.MJPEG.status.record")
        val result = when {
            status.replyCode() != 0 -> CommandResult(data = false)
            protocol.isRecording(status.data.map) == work -> CommandResult(0, true)
            else -> protocol.record().toResult()
        }
        setShutterResult(mode, work, result.isSuccess)
        return result
    }

    /** The listing directories getMediaFiles takes. */
    override suspend fun getAlbumDirectoryList() =
        CommandResult(0, listOf("Normal", "Photo", "Event", "Parking").map { AlbumDirectory(it) })

    override suspend fun getMediaFiles(directoryName: String, page: Int) =
        protocol.getMediaFiles(directoryName, from = page * PAGE_SIZE, count = PAGE_SIZE)

    /** type 1 lists photos, 3 event videos, 4 parking videos, others normal videos. */
    override suspend fun getMediaListByType(type: Int, page: Int) =
        protocol.getMediaFiles(page * PAGE_SIZE, PAGE_SIZE, type)

    override suspend fun isSdCardReady(): Boolean = protocol.hasSdcard(protocol.SdCard())

    override suspend fun formatSDCard() = protocol.setParameterValue("SD0", "format").toResult()

    /** Capacity in percent from /app/getbatteryinfo, -1 when unknown. */
    override suspend fun getBatteryLevel(): CommandResult<Int> {
        val reply = protocol.getappInfoSv("getbatteryinfo")
        val capacity = try {
            JSONObject(reply.data).getJSONObject("info").getInt("capacity")
        } catch (e: JSONException) {
            -1
        }
        return CommandResult(if (reply.isSuccess && capacity >= 0) 0 else -1, capacity)
    }

    /** Blocks the calling thread; not for the main thread. */
    override fun checkSdcard(): CommandResult<Boolean> {
        val reply = protocol.executeCommand("get", "property=Camera.Menu.SD0")
        return CommandResult(reply.replyCode(), protocol.hasSdcard(reply.data.map))
    }

    override suspend fun reset() = protocol.setParameterValue("FactoryReset", "FactoryReset").toResult()

    /** The camera reports no work state beyond the recording status. */
    override suspend fun getDeviceWorkState() = CommandResult(data = DeviceWorkState())

    /** The raw JSON body of /app/<info>? */
    override suspend fun getappInfo(info: String) = protocol.getappInfoSv(info)

    override suspend fun syncTime() = protocol.setDate().toResult()

    /** Loop length in minutes from Camera.Menu.LoopingVideo ("5MIN" gives 5); -1 when off or unknown. */
    override suspend fun getMaxLoopRecordTime(): CommandResult<Int> {
        val key = "Camera.Menu.LoopingVideo"
        val reply = protocol.getParameterValue(key)
        return CommandResult(reply.replyCode(), reply.data.getValue(key).removeSuffix("MIN").toIntOrNull() ?: -1)
    }

    /** The camera's menu (cammenu.xml) with the current Camera.Menu.* values. */
    override suspend fun getPreferences(mode: CaseMode, context: Context): CommandResult<List<Preference>> {
        val menu = protocol.getMenuList()
        val values = protocol.getMenuValues()
        val builder = CameraPreferenceBuilder(protocol.getFirmwareVersion(values), context, values, menu)
        return CommandResult(if (menu.isEmpty()) -1 else 0, builder.loadPreferences(menu, R.raw.ms_preferences))
    }

    override suspend fun getRecstate(): Boolean = protocol.isRecording()

    /** True while the camera's UIMode is the video mode. */
    override suspend fun isVideoMode(): Boolean = protocol.getWorkMode() == CaseMode.CASE_MODE_VIDEO.toModeValue()

    override suspend fun getRecordingState() = protocol.isRecordingSV()

    /** The raw JSON body of /app/getparamvalue?param=<name>; value is not used. */
    override suspend fun getMainParValue(name: String, value: String) = protocol.getParameterValueSv(name)

    override suspend fun setMainParValue(name: String, value: String) = protocol.setParameterValueSv(name, value)
}
