/*
 * Drives an album page: it maps a tab's title resource to a device media type, fetches one page of
 * media through the camera controller in viewModelScope, and deletes files on the device. Every
 * result goes back through the AlbumEvent listener. Because event is lateinit, initEvent must be
 * called before loadAlbum or deleteFiles.
 */
package app.control

import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.drameria.common.MediaStorage
import com.drameria.resourcelibrary.R
import com.quatenor.ascy.cmd.case_.Media
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_EVENT_VIDEO
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_PHOTO
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_VIDEO
import common.viewmodel.BaseViewModel
import app.device.DeviceLocator
import kotlinx.coroutines.launch

open class AlbumPageViewModel : BaseViewModel() {

    /**
     * Set only by initEvent; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var event: AlbumEvent

    fun initEvent(event: AlbumEvent) {
        this.event = event
    }

    interface AlbumEvent {
        fun showMessage(text: Int)
        fun onCopied(source: List<String>, destination: List<String>)
        fun onMoved(source: List<String>, destination: List<String>)
        fun onDeleted(source: List<String>, destination: List<String>)
        fun onAlbumLoaded(list: List<Media>, index: Int)
    }

    open fun loadAlbum(title: Int, page: Int) {

        // Media type requested from the device for each album tab
        val type = when (title) {
            R.string.text_album_photo -> {
                MEDIA_TYPE_PHOTO
            }

            R.string.text_album_video -> {
                MEDIA_TYPE_VIDEO
            }

            R.string.text_album_video1 -> {
                MEDIA_TYPE_EVENT_VIDEO
            }

            else -> {
                // Any title other than the three album tabs is rejected here, before any coroutine
                // is launched or device call is made.
                throw IllegalArgumentException()
            }
        }

        viewModelScope.launch {

            val result = DeviceLocator.getCameraController(this@AlbumPageViewModel).getMediaListByType(type, page)
            val fileList = result.data

            Log.d("123->", "getMediaFiles=" + fileList.size)

            // The requested page number is handed back as the index, so the listener can match the
            // list to the page it asked for.
            event.onAlbumLoaded(fileList, page)
        }
    }

    open fun isDownloaded(pageId: Int, fileName: String): Boolean {
        System.out.println("pageId=$pageId  fileName=$fileName")
        return MediaStorage.existsInDirectory(pageId, fileName)
    }

    open fun deleteFiles(path: List<String>) {
        // Empty input is reported at once with an empty confirmed list, with no loading dialog and
        // no device call.
        if (path.isEmpty()) {
            event.onDeleted(path, listOf())
            return
        }

        showDialog()

        viewModelScope.launch {
            val outList = arrayListOf<String>()
            // Paths are deleted one after another in this coroutine. A path is added to outList
            // only when the device replies true, so onDeleted receives the full request and the
            // confirmed subset.
            path.forEach {
                val reply =
                    DeviceLocator.getCameraController(this@AlbumPageViewModel).deleteMediaFile(it)
                val result = reply.data
                if (result) {
                    outList.add(it)
                }
            }
            // The dialog is hidden before the callback, whether or not every deletion succeeded.
            hideLoading()
            event.onDeleted(path, outList)
        }
    }

    open fun deleteMedia(
        activity: FragmentActivity,
        uris: List<Uri>,
        paths: List<String>,
        callBack: (Boolean) -> Unit
    ) {

    }
}
