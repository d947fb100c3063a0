package wifi

/**
 * Told how a Wi-Fi connection request (WifiTools.connectWithTag / connectBySpecifier) ended, and
 * when that network is lost later.
 */
interface ConnectStateListener {
    fun onResult(success: Boolean)

    fun onLost()
}
