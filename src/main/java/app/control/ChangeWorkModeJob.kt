/*
 * Passes the chosen mode straight to the view's setModeUi, with no other step.
 */
package app.control

import app.camera.CaseMode

/**修改机器的工作模式*/
fun changeWorkModeJob(viewModel: ControlFirstGenerationViewModel, mode: CaseMode){
    viewModel.view.setModeUi(mode)
}
