package app.network

import app.camera2.MsProtocol
import com.quatenor.ascy.cmd.hisics.HiSiProtocol

/**
 * Finds out which kind of camera answers at the camera address. Each check returns the camera's
 * firmware version (or "") and whether the camera answered its own kind of request.
 */
class ConnectionChecker {

    /** MStar answers Config.cgi get Camera.Menu.FWversion with an OK reply. */
    suspend fun checkMStar(): Pair<String, Boolean> {
        val protocol = MsProtocol()
        val reply = protocol.getParameterValue("Camera.Menu.FWversion")
        protocol.release()
        return protocol.getFirmwareVersion(reply.data.map) to (reply.isSuccess && reply.data.isOk)
    }

    /** HiSi answers /cgi-bin/hisnet/getdeviceattr.cgi with its var lines. */
    suspend fun checkHiSi(): Pair<String, Boolean> {
        val protocol = HiSiProtocol()
        val reply = protocol.asyncExecuteCommand("getdeviceattr.cgi?")
        protocol.release()
        return reply.data.getValue("softversion") to (reply.isSuccess && reply.data.isOk)
    }
}
