package app.control

import app.device.DeviceLocator

/**录像计时回调 按最大循环录像时长显示进度*/
suspend fun recTimerTick(viewModel: ControlFirstGenerationViewModel,timeRemaining: Int){
    val controller = DeviceLocator.getCameraController(viewModel)
    val temp = (controller.getMaxLoopRecordTime().data as Number).toInt()
    println("kdjhfsdhfnjuskdn  $temp")
    if (temp > 0) {
        // The value shown wraps in each loop segment of temp minutes: with temp 5, 320 s shows as
        // 20.
        viewModel.view.showRange(timeRemaining%(temp*60), -1)
    } else {
        viewModel.view.showRange(timeRemaining, -1)
    }
    // At exactly one full segment, the countdown is cancelled and the recording time is refreshed.
    if (temp > 0 && timeRemaining == temp * 60) {
        viewModel.countdownTimer.stop()
        viewModel.refreshRecordingTime()
    }
}
