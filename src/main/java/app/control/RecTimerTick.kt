package app.control

import app.device.DeviceLocator

/**录像计时回调 按最大循环录像时长显示进度*/
suspend fun recTimerTick(viewModel: ControlFirstGenerationViewModel,seconds: Int){
    val controller = DeviceLocator.getCameraController(viewModel)
    val loopMinutes = controller.getMaxLoopRecordTime().data
    println("kdjhfsdhfnjuskdn  $loopMinutes")
    if (loopMinutes > 0) {
        // The value shown wraps in each loop segment of loopMinutes minutes: with loopMinutes 5,
        // 320 s shows as 20.
        viewModel.view.showRange(seconds%(loopMinutes*60), -1)
    } else {
        viewModel.view.showRange(seconds, -1)
    }
    // At exactly one full segment, the countdown is cancelled and the recording time is refreshed.
    if (loopMinutes > 0 && seconds == loopMinutes * 60) {
        viewModel.countdownTimer.stop()
        viewModel.refreshRecordingTime()
    }
}
