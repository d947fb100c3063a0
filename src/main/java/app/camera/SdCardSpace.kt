package app.camera

/**
 * Space on the camera's SD card, as answered by getSDCardSpace.
 */
class SdCardSpace
