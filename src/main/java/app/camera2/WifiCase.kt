package app.camera2

import app.camera.CaseController
import app.camera.CaseEvent
import app.camera.CommandResult
import app.camera.LiveStreamPlayer
import app.camera.Protocol
import app.live.LivePlayerController

/**
 * What MStarCase and HiSiCase share: replies read as results, delete of several files, live view
 * through LivePlayerController, camera events through CameraEventMessage (TCP 6311), release.
 */
abstract class WifiCase : CaseController() {

    protected abstract val protocol: Protocol
    private var eventMessage: CameraEventMessage? = null
    private var player: LivePlayerController? = null

    /** Event texts reach the observers as DataEvents, on the main thread. */
    private val eventListener = object : CameraEventMessage.Listener {
        override fun onEeeee(text: String) {
            dispatchEvent(CaseEvent.InfoEvent(text))
        }

        override fun onEventMessage(serv: Int, text: Any?) {
            dispatchEvent(CaseEvent.DataEvent(serv, text?.toString()))
        }
    }

    /** 0 only when the request went through and the camera's reply parsed as a success. */
    protected fun CommandResult<MsProtocol.Reply>.replyCode() = if (isSuccess && data.isOk) 0 else -1

    protected fun CommandResult<MsProtocol.Reply>.toResult() = CommandResult(replyCode(), replyCode() == 0)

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
