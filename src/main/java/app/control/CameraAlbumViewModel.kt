/*
 * Switches the camera into album mode when a navigator is attached, and out of it on back. onEnter
 * or onExit is called only when setWorkMode replies true. initEvent must run before back, since
 * event is lateinit.
 */
package app.control

import androidx.lifecycle.viewModelScope
import app.camera.CaseMode
import common.viewmodel.BaseViewModel
import app.device.DeviceLocator
import kotlinx.coroutines.launch

class CameraAlbumViewModel : BaseViewModel() {

    interface AlbumNavigator {
        fun onExit()
        fun onEnter()
    }

    private lateinit var event: AlbumNavigator

    fun initEvent(event: AlbumNavigator) {
        this.event = event

        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@CameraAlbumViewModel).setWorkMode(CaseMode.CASE_MODE_ALBUM_IN)
            val accepted = result.data
            if (accepted) {
                event.onEnter()
            }
        }
    }

    fun back() {
        showDialog()

        viewModelScope.launch {
            val result = DeviceLocator.getCameraController(this@CameraAlbumViewModel).setWorkMode(CaseMode.CASE_MODE_ALBUM_OUT)
            val accepted = result.data
            // Loading is hidden whatever the reply, so a refused exit leaves the page open with no
            // dialog and no callback.
            hideLoading()
            if (accepted) {
                event.onExit()
            }
        }
    }
}
