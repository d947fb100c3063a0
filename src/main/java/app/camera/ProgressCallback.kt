package app.camera

/**
 * Receives the progress of a firmware upload (updateFirmware).
 */
interface ProgressCallback
