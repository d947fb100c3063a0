package app.camera

/**
 * The camera's address. By default the address the camera's own Wi-Fi gives it; runs and tests on this machine point
 * the app at a stand-in camera with the system property camera.ip (e.g. -Dcamera.ip=127.0.0.1).
 */
object CameraAddress {
    val ip: String get() = System.getProperty("camera.ip") ?: "192.168.0.1"
}
