/*
 * Starts or stops video recording on the camera and hides the loading indicator when it is done.
 */
package app.control

import app.camera.CaseMode
import app.device.DeviceLocator
import com.drameria.resourcelibrary.R

/**开始录制逻辑
 * @param record true开始录制，false停止录制
 * @param viewModel viewModel*/
suspend fun recordJob(record: Boolean,viewModel: ControlFirstGenerationViewModel){
    if (record) {
        val controller = DeviceLocator.getCameraController(viewModel)
        // Only a start checks the SD card. With no card, a message is shown and no record call is
        // sent.
        if (!controller.isSdCardReady()) {
            viewModel.hideLoading()
            viewModel.view.showMessage(R.string.text_no_sd_card)
            return
        }
    }
    // 开始录像或停止录像
    val ret = DeviceLocator.getCameraController(viewModel).record(CaseMode.CASE_MODE_VIDEO, record)
    if (ret.isSuccess) {
    }
    // Loading is hidden whatever the record result is.
    viewModel.hideLoading()
}
