package app.camera2

import android.content.Context
import app.camera.CaseController
import app.camera.CaseEvent
import app.camera.CaseMode
import app.camera.CommandResult
import app.camera.LiveStreamPlayer
import app.camera.ProgressCallback
import app.camera.Protocol
import app.live.LivePlayerController
import app.media.MediaFileInfo
import java.io.File

/**
 * What MStarCase and HiSiCase share: the requests both protocols take under the same names (see
 * Protocol) with their replies read as results, live view through LivePlayerController, camera
 * events through CameraEventMessage (TCP 6311), release.
 */
abstract class WifiCase : CaseController() {

    protected abstract val protocol: Protocol
    private var eventMessage: CameraEventMessage? = null
    private var player: LivePlayerController? = null

    /** Event texts reach the observers as DataEvents, on the main thread. */
    private val eventListener = object : CameraEventMessage.Listener {
        override fun onInfo(text: String) {
            dispatchEvent(CaseEvent.InfoEvent(text))
        }

        override fun onEventMessage(status: Int, text: Any?) {
            dispatchEvent(CaseEvent.DataEvent(status, text?.toString()))
        }
    }

    /** 0 only when the request went through and the camera's reply parsed as a success. */
    protected fun CommandResult<MsProtocol.Reply>.replyCode() = if (isSuccess && data.isOk) 0 else -1

    protected fun CommandResult<MsProtocol.Reply>.toResult() = CommandResult(replyCode(), replyCode() == 0)

    override suspend fun setWifiName(name: String) = protocol.setWifiName(name).toResult()

    override suspend fun setWifiPassword(password: String) = protocol.setWifiPassword(password).toResult()

    override suspend fun setWifiInfo(name: String, password: String): CommandResult<Boolean> {
        val result = setWifiName(name)
        return if (result.isSuccess) setWifiPassword(password) else result
    }

    override suspend fun capture(caseWorkMode: CaseMode, work: Boolean): CommandResult<Boolean> {
        val result = protocol.capture().toResult()
        setShutterResult(caseWorkMode, work, result.isSuccess)
        return result
    }

    override suspend fun getParameterValues(mode: CaseMode) = getAllCurrent()

    override suspend fun getParameterValues(keys: List<String>): CommandResult<Map<String, String>> {
        val map = HashMap<String, String>()
        for (key in keys) {
            val reply = protocol.getParameterValue(key)
            if (reply.replyCode() != 0) return CommandResult(data = map)
            map.putAll(reply.data.map)
        }
        return CommandResult(0, map)
    }

    override suspend fun setParameterValue(mode: CaseMode, name: String, value: String) =
        setParameterValue(name, value)

    override suspend fun setParameterValue(name: String, value: String) =
        protocol.setParameterValue(name, value).toResult()

    override suspend fun setValue(name: String, value: String) = setParameterValue(name, value)

    override suspend fun getAllCurrent(): CommandResult<Map<String, String>> {
        val reply = protocol.getParameterValue("Camera.Menu.*")
        return CommandResult(reply.replyCode(), reply.data.map)
    }

    /** The camera has no per-file query. */
    override suspend fun getMediaFileInfo(url: String) = CommandResult(data = MediaFileInfo(0, 0, ""))

    /** Nothing to prepare: files are listed on demand. */
    override suspend fun initAlbumMedia(context: Context) = CommandResult(data = false)

    override suspend fun switchCamera(id: Int) = protocol.switchCamera(id.toString()).toResult()

    override suspend fun getVideoSize(): CommandResult<String> {
        val res = protocol.getResolution(true)
        return CommandResult(if (res.isEmpty()) -1 else 0, res)
    }

    override suspend fun getImageSize(): CommandResult<String> {
        val res = protocol.getResolution(false)
        return CommandResult(if (res.isEmpty()) -1 else 0, res)
    }

    override suspend fun deleteMediaFile(path: String) = protocol.deleteFile(path).toResult()

    override suspend fun getResolution(mode: CaseMode): CommandResult<Pair<String, Int>> {
        val res = protocol.getResolution(!isPhotoMode(mode))
        val index = getCameraResolutionMap(mode).entries.find { it.value.name == res }?.key ?: -1
        return CommandResult(if (res.isEmpty()) -1 else 0, res to index)
    }

    /** The camera takes no firmware over this protocol. */
    override suspend fun updateFirmware(file: File, progressCallback: ProgressCallback) =
        CommandResult(data = -1 to "")

    override suspend fun getLiveStreamUrl(): CommandResult<String> {
        val id = protocol.getLiveStreamId()
        return if (id.isEmpty()) CommandResult(data = "") else CommandResult(0, protocol.getLiveStreamUrl(id))
    }

    override suspend fun deleteMediaFiles(paths: List<String>): CommandResult<Map<String, Boolean>> {
        val map = paths.associateWith { deleteMediaFile(it).isSuccess }
        return CommandResult(if (map.values.all { it }) 0 else -1, map)
    }

    override fun getLiveStreamPlayer(): LiveStreamPlayer = player ?: LivePlayerController().also { player = it }

    /** One event connection at a time: a running one is closed first. */
    override suspend fun startCameraEvent() {
        stopCameraEvent()
        eventMessage = CameraEventMessage(protocol.ip, eventListener).apply { connectTo() }
    }

    override fun stopCameraEvent() {
        eventMessage?.stop()
        eventMessage?.disconnect()
        eventMessage = null
    }

    /**
     * Also closes the event connection, the player and the requests in flight. The case stays
     * usable: a later call reconnects.
     */
    override fun release() {
        super.release()
        stopCameraEvent()
        player?.release()
        player = null
        protocol.release()
    }
}
