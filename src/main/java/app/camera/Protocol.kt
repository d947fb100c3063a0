package app.camera

/**
 * Base of the camera protocols (MsProtocol, HiSiProtocol): release frees what the protocol holds.
 */
abstract class Protocol {
    abstract val ip: String
    abstract fun release()
}
