package com.quatenor.ascy.cmd.hisics

import android.content.Context
import app.camera.CaseMode
import app.camera.ChipType
import app.camera.CommandResult
import app.camera.DeviceWorkState
import app.camera.Preference
import app.camera.WorkMode
import app.camera2.WifiCase
import app.media.AlbumDirectory
import com.quatenor.ascy.cmd.case_.DeviceInfo

/**
 * Controller of a HiSi camera: the /cgi-bin/hisnet/ CGI through HiSiProtocol, camera events
 * through CameraEventMessage (TCP 6311), live view through LivePlayerController.
 * getMainParValue, setMainParValue and getappInfo take a CGI name and hand back the raw reply.
 */
class HiSiCase : WifiCase() {

    companion object {
        /** Files per album page (getdirfilelist -start to -end). */
        const val PAGE_SIZE = 20
    }

    override val protocol = HiSiProtocol()

    private val modeList = arrayOf(
        WorkMode(CaseMode.CASE_MODE_VIDEO, "NORM_REC"),
        WorkMode(CaseMode.CASE_MODE_PHOTO, "PHOTO"),
        WorkMode(CaseMode.CASE_MODE_PHOTO_PLAN, "PHOTO"),
    )

    override val chip: ChipType
        get() = ChipType.HiSi

    private suspend fun workState() = protocol.asyncExecuteCommand("getworkstate.cgi?")

    override suspend fun connectTo(): CommandResult<DeviceInfo> {
        val reply = protocol.asyncExecuteCommand("getdeviceattr.cgi?")
        return CommandResult(reply.replyCode(), DeviceInfo(version = reply.data.getValue("softversion"), chip = chip))
    }

    override fun getSupportModeList() = modeList

    /**
     * Files are listed in any work mode, so the album modes need no request. The other modes go
     * to setworkmode.cgi; a mode missing from the list is refused without a request.
     */
    override suspend fun setWorkMode(mode: CaseMode): CommandResult<Boolean> {
        if (mode == CaseMode.CASE_MODE_ALBUM_IN || mode == CaseMode.CASE_MODE_ALBUM_OUT) return CommandResult(0, true)
        val value = mode.toModeValue()
        if (value.isEmpty()) return CommandResult(data = false)
        val result = protocol.setWorkMode(value).toResult()
        if (result.isSuccess) syncCurrentWorkMode(mode)
        return result
    }

    override suspend fun record(mode: CaseMode, work: Boolean): CommandResult<Boolean> {
        val result = protocol.record(work).toResult()
        setShutterResult(mode, work, result.isSuccess)
        return result
    }

    /** The listing directories getMediaFiles takes. */
    override suspend fun getAlbumDirectoryList() = CommandResult(0, listOf("PHOTO", "VIDEO").map { AlbumDirectory(it) })

    override suspend fun getMediaFiles(directoryName: String, page: Int) =
        protocol.getMediaFiles(from = page * PAGE_SIZE, mediaType = if (directoryName == "PHOTO") 1 else 2)

    /** type 1 lists PHOTO, any other VIDEO. */
    override suspend fun getMediaListByType(type: Int, page: Int) =
        protocol.getMediaFiles(from = page * PAGE_SIZE, mediaType = type)

    /** A card is present when getsdstatus reports a total space above 0. */
    override suspend fun isSdCardReady(): Boolean = (protocol.SdCard()["sdtotalspace"]?.toLongOrNull() ?: 0) > 0

    override suspend fun formatSDCard() = protocol.asyncExecuteCommand("sdcommand.cgi?-format", "partition=1").toResult()

    /** Capacity in percent from getbatterycapacity.cgi, -1 when unknown. */
    override suspend fun getBatteryLevel(): CommandResult<Int> {
        val reply = protocol.asyncExecuteCommand("getbatterycapacity.cgi?")
        val capacity = reply.data.getValue("capacity").toIntOrNull() ?: -1
        return CommandResult(if (reply.replyCode() == 0 && capacity >= 0) 0 else -1, capacity)
    }

    /** The CGI has no blocking SD query; use isSdCardReady. */
    override fun checkSdcard() = CommandResult(data = false)

    override suspend fun reset() = protocol.asyncExecuteCommand("reset.cgi?").toResult()

    /** The camera's work state is read through getappInfo("getworkstate.cgi?"). */
    override suspend fun getDeviceWorkState() = CommandResult(data = DeviceWorkState())

    /** The raw reply of the CGI named by info, e.g. "getworkstate.cgi?". */
    override suspend fun getappInfo(info: String) = protocol.asyncExecuteCommandRaw(info)

    override suspend fun syncTime() = protocol.setDate().toResult()

    /** The CGI reports no loop length: -1 (no loop). */
    override suspend fun getMaxLoopRecordTime() = CommandResult(data = -1)

    /** The HiSi settings screen reads its values through the CGI; there is no preference list. */
    override suspend fun getPreferences(mode: CaseMode, context: Context) = CommandResult(data = listOf<Preference>())

    override suspend fun getRecstate(): Boolean = workState().let { it.replyCode() == 0 && it.data.getValue("running") == "true" }

    /** True while the camera's work mode is NORM_REC. */
    override suspend fun isVideoMode(): Boolean = workState().data.getValue("workmode") == CaseMode.CASE_MODE_VIDEO.toModeValue()

    override suspend fun getRecordingState() = workState().let { CommandResult(it.replyCode(), it.data.getValue("running") == "true") }

    /** name is the CGI ("getcommparam.cgi?"), value its arguments ("type=AUDIO"). */
    override suspend fun getMainParValue(name: String, value: String) = protocol.asyncExecuteCommandRaw(name, value)

    override suspend fun setMainParValue(name: String, value: String) = if (name.contains('?')) protocol.asyncExecuteCommandRaw(name, value)
        else protocol.setParameterValueSv(name, value).let { CommandResult(it.code, "") } // a bare name ("sns_binning") is an /app/ parameter
}
