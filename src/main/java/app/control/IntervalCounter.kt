/*
 * Counts from 1 to count, showing each step as i of count on the view and waiting delayMillis
 * between steps.
 */
package app.control

import kotlinx.coroutines.delay

/**间隔计数器 计次并显示*/
suspend fun intervalCounter(
    count: Int,
    viewModel: ControlFirstGenerationViewModel,
    delayMillis:Long
){
    for (i in 1 ..count){
        println("askfhuasfhuasifh $i/${count}")
        viewModel.view.showStatus(true,count.toString(),i.toString())
        // The last step reports the plan cancelled and cancels timerJob with no final delay, so a
        // count of 3 waits twice; a count of 0 or less shows nothing.
        if (i==count){
            viewModel.view.showPlanCancelled()
            viewModel.timerJob?.cancel()
            break
        }
        delay(delayMillis)
    }
}
