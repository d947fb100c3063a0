package app.camera

/**
 * Callback for shutter events.
 */
interface ShutterCallback {
    fun onShutterStart()
    /**
     * Done and error are separate outcomes reported after onShutterStart.
     */
    fun onShutterDone()
    fun onShutterError()
}
