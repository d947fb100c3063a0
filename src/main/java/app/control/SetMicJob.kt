/*
 * Sends the microphone setting to the camera as AUDIO value 1 or 0.
 */
package app.control

import app.device.DeviceLocator

suspend fun setMicJob(enabled: Boolean,viewModel: ControlFirstGenerationViewModel){
    val value = if (enabled) "1" else "0"
    val controller = DeviceLocator.getCameraController(viewModel)
    val result = controller.setMainParValue("setcommparam.cgi?", "type=AUDIO&-value=$value")
    // A failed set shows the audio state as !enabled, while success leaves the view as it is.
    if (!result.isSuccess) {
        // 如果失败，恢复UI状态
        viewModel.view.showAudioState(!enabled)
    }
}
