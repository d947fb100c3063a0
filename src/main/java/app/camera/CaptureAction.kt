package app.camera

/**
 * What a shutter press did, as reported in ShutterResult.
 */
enum class CaptureAction {
    ActionVideoStart,
    ActionVideoStop,
    ActionOneShot,
    ActionOneShotTimer,
    ActionAutoCaptureStart,
    ActionAutoCaptureStop,
}
