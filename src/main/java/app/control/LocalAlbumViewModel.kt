/*
 * Loads, filters and deletes media files stored on the phone for an album page, and reports
 * results through the inherited event object. loadAlbum runs the media query on the IO dispatcher
 * and turns each result into a Media. It keeps only MP4 or JPG paths and hands the list back on
 * the main thread together with the album id. deleteFiles reports straight away through
 * event.onDeleted, while deleteMedia runs in viewModelScope and answers through its own callback.
 */
package app.control

import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.media.MediaQuery
import com.drameria.common.MediaStorage
import com.drameria.resourcelibrary.R
import com.quatenor.ascy.cmd.case_.Media
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_PHOTO
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_VIDEO
import com.quatenor.svbonyastro.app.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LocalAlbumViewModel : AlbumPageViewModel() {

    /**
     * Deletes on the caller's thread and passes both the given paths and the storage result to
     * event.onDeleted.
     */
    override fun deleteFiles(path: List<String>) {
        val result = MediaStorage.deleteFiles(path.toTypedArray())
        event.onDeleted(path, result)
    }

    /**
     * Needs Android 11 (API 30) or later; the activity is handed to the confirming delete, and
     * callBack receives its status only after that suspend call returns.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    override fun deleteMedia(
        activity: FragmentActivity,
        uris: List<Uri>,
        paths: List<String>,
        callBack: (Boolean) -> Unit
    ) {
        viewModelScope.launch {
            val status = MediaStorage.deleteWithConfirmation(activity, uris, paths.toTypedArray())
            callBack.invoke(status)
        }
    }

    override fun isDownloaded(pageId: Int, fileName: String): Boolean {
        // Always false: a phone file is never marked downloaded.
        return false
    }

    /**
     * The id is a string resource id that picks the source: the photo and video albums read the
     * media root directory, and the third id reads the directory for the TF format string; any
     * other id throws IllegalArgumentException and onAlbumLoaded is not called.
     */
    override fun loadAlbum(id: Int, page: Int) {
        viewModelScope.launch {
            val query = MediaQuery(AppContext.context)
            val list = withContext(Dispatchers.IO) {
                when (id) {
                    // Only this branch uses listImages; the other two use listFiles, yet every
                    // branch still sets type from isVideo.
                    R.string.text_album_photo -> query.listImages(MediaStorage.getMediaRootDirectory().absolutePath).map {
                        Media().apply {
                            date = it.date
                            path = it.path
                            source = it.path
                            thumbUrl = it.path
                            fileName = it.name
                            name  = it.name
                            size = it.length
                            // Divides the query's duration by 1000, so 90000 becomes 90.
                            duration = (it.duration / 1000)
                            type = if(it.isVideo) MEDIA_TYPE_VIDEO else MEDIA_TYPE_PHOTO
                            fileUri = it.uri
                        }
                    }
                    R.string.text_album_video -> query.listFiles(MediaStorage.getMediaRootDirectory().absolutePath).map {
                        Media().apply {
                            date = it.date
                            path = it.path
                            source = it.path
                            thumbUrl = it.path
                            fileName = it.name
                            name  = it.name
                            size = it.length
                            duration = (it.duration / 1000)
                            type = if(it.isVideo) MEDIA_TYPE_VIDEO else MEDIA_TYPE_PHOTO
                            fileUri = it.uri
                        }
                    }
                    R.string.text_album_video1 -> query.listFiles(MediaStorage.getTypeDirectory(R.string.text_format_tf).absolutePath).map {
                        Media().apply {
                            date = it.date
                            path = it.path
                            source = it.path
                            thumbUrl = it.path
                            fileName = it.name
                            name  = it.name
                            size = it.length
                            duration = (it.duration / 1000)
                            type = if(it.isVideo) MEDIA_TYPE_VIDEO else MEDIA_TYPE_PHOTO
                            fileUri = it.uri
                        }
                    }
                    else -> throw IllegalArgumentException("未支持的id = $id")
                }
            }
            // Keep only files whose path mentions MP4 or JPG, in upper or lower case
            val files = mutableListOf<Media>()
            for (file in list) {
                if ( file.path.contains("MP4") ||
                    file.path.contains("JPG") ||
                    file.path.contains("mp4") ||
                    file.path.contains("jpg")
                ) {
                    files.add(file)
                }
            }
            // Switches back to the main thread so listeners can update the UI; the id goes along
            // so the receiver can tell which album finished loading.
            withContext(Dispatchers.Main) {
                event.onAlbumLoaded(files, id)
            }
        }
    }
}
