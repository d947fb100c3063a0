package app.camera

/**
 * Work state of the camera, as answered by getDeviceWorkState.
 */
class DeviceWorkState
