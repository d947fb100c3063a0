package testutil

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import com.drameria.common.MediaStorage
import org.robolectric.Robolectric
import java.io.File

/**
 * Robolectric has no media provider: this one answers the app's MediaStore queries with the files under the app's DCIM
 * folder, as the system's store does once they are scanned (type by extension, newest first), and stands in for the
 * system's delete request: [confirmDelete] is the user's "Allow", which deletes the requested files.
 */
class FakeMediaStore : ContentProvider() {
    private val ids = HashMap<String, Long>()
    var requested: List<Uri> = emptyList()

    companion object {
        fun install(): FakeMediaStore = Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")

        /** Deletes the app's folder and MediaStorage's cached folders, which would outlive the test's storage. */
        fun clear() {
            MediaStorage.getMediaRootDirectory().deleteRecursively()
            for (f in listOf("mediaDirectory", "normDirectory", "photoDirectory", "emrDirectory"))
                org.robolectric.util.ReflectionHelpers.setStaticField(MediaStorage::class.java, f, null)
        }

        /** Makes a file in the app's folder [dir] (norm, photo, emr or "" for the root), dated [day] (yyyy-MM-dd). */
        fun file(dir: String, name: String, day: String = "2024-05-01"): File =
            File(File(MediaStorage.getMediaRootDirectory(), dir).apply { mkdirs() }, name).apply {
                writeText(name)
                setLastModified(java.text.SimpleDateFormat("yyyy-MM-dd").parse(day)!!.time + 3600_000)
            }
    }

    private fun type(f: File) = when (f.extension.lowercase()) { "jpg" -> 1; "mp4" -> 3; else -> 0 }
    private fun id(f: File) = ids.getOrPut(f.path) { ids.size + 1L }
    private fun pathOf(uri: Uri) = ids.entries.first { it.value == ContentUris.parseId(uri) }.key

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val arg = args?.firstOrNull() ?: ""
        val cursor = MatrixCursor(projection)
        MediaStorage.getMediaRootDirectory().walk().filter { f ->
            f.isFile && (if (arg.endsWith("%")) f.path.startsWith(arg.dropLast(1)) else f.path == arg) &&
                when {
                    "images" in uri.pathSegments -> type(f) == 1
                    "video" in uri.pathSegments -> type(f) == 3
                    selection!!.contains("media_type=2") -> type(f) != 1
                    selection.contains("media_type=1") -> type(f) != 0
                    else -> true
                }
        }.sortedByDescending { it.lastModified() }.forEach { f ->
            cursor.addRow(projection!!.map {
                when (it) {
                    "_id" -> id(f); "_data" -> f.path; "date_added" -> f.lastModified() / 1000; "_display_name" -> f.name
                    "_size" -> f.length(); "duration" -> 61_000; "media_type" -> type(f); else -> null
                }
            })
        }
        return cursor
    }

    /** MediaStore.createDeleteRequest: remembers the files and answers with the system's confirm screen. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val clip = extras!!.getParcelable<ClipData>("clip_data")!!
        requested = (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        return Bundle().apply {
            putParcelable("result", PendingIntent.getActivity(context, 0, Intent(method), PendingIntent.FLAG_IMMUTABLE))
        }
    }

    /** The content URI the app shares for the file named [name]. */
    fun shareUri(name: String) = "content://media/external/file/" + ids.entries.first { it.key.endsWith("/$name") }.value

    fun confirmDelete() = requested.forEach { File(pathOf(it)).delete() }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
