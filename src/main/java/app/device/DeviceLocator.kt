package app.device

import androidx.lifecycle.ViewModel
import app.camera.CaseController
import app.casemanager.CaseManager

/**
 * Hands view models the controller of the camera now connected (CaseManager.currentCase); with no
 * camera this is the NoneCase, whose commands all fail.
 */
object DeviceLocator {

    fun getCameraController(owner: ViewModel): CaseController = CaseManager.currentCase

    /**
     * True while a camera type has been detected (the current case is not the NoneCase).
     */
    fun isConnected(owner: ViewModel): Boolean = !CaseManager.isNoneCase()
}
