package app.camera

import app.camera2.MsProtocol

/**
 * Base of the camera protocols (MsProtocol, HiSiProtocol): release frees what the protocol holds; the
 * requests both cameras take under the same names are declared here for WifiCase.
 */
abstract class Protocol {
    abstract val ip: String
    abstract fun release()
    abstract suspend fun getParameterValue(name: String): CommandResult<MsProtocol.Reply>
    abstract suspend fun setParameterValue(name: String, value: String): CommandResult<MsProtocol.Reply>
    abstract suspend fun capture(): CommandResult<MsProtocol.Reply>
    abstract suspend fun setWifiName(name: String): CommandResult<MsProtocol.Reply>
    abstract suspend fun setWifiPassword(pws: String): CommandResult<MsProtocol.Reply>
    abstract suspend fun switchCamera(id: String): CommandResult<MsProtocol.Reply>
    abstract suspend fun deleteFile(path: String): CommandResult<MsProtocol.Reply>
    abstract suspend fun getResolution(video: Boolean): String
    abstract suspend fun getLiveStreamId(): String
    abstract fun getLiveStreamUrl(id: String): String
}
