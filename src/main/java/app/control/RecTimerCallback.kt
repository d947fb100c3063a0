/*
 * Turns the recording timer's (seconds, first) callback into a coroutine on the view model's scope
 * that runs recTimerTick. The first flag is ignored.
 */
package app.control

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class RecTimerCallback(
    private val viewModel: ControlFirstGenerationViewModel
) : (Int, Boolean) -> Unit {
    override fun invoke(seconds: Int, first: Boolean) {
        onTimerTick(seconds,first)
    }
    fun onTimerTick(seconds: Int, first: Boolean) {
        viewModel.viewModelScope.launch {
            recTimerTick(viewModel,seconds)
        }
}

}
