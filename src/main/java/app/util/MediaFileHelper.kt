/*
 * Turns file paths into URIs that other apps can read and hands them off through share and view
 * intents. From API 24, findMediaUri maps paths to MediaStore content URIs, because exposing file
 * URIs to other apps throws there; older versions use plain file URIs.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.app.ShareCompat

import java.io.File

object MediaFileHelper {
    fun getShareUri(context: Context, path: String): Uri? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            findMediaUri(context.contentResolver, path)
        else
            Uri.fromFile(File(path))
    }

    /**
     * An empty list returns before any intent is built, and paths that resolve to no URI are
     * skipped. The chooser uses a wildcard type so that mixed files can go together.
     */
    fun shareFiles(activity: Activity, files: List<String>, multiType: Boolean) {
        if (files.isEmpty()) return

        if (multiType) files.size
        val builder = ShareCompat.IntentBuilder.from(activity)
            .setType("*/*")
        files.forEach { path ->
            val uri = getShareUri(activity, path)
            if (uri != null) {
                println("asdjkfghasuifguy $uri")
                builder.addStream(uri)
            }
        }
        activity.startActivity(builder.createChooserIntent())
    }

    fun openFile(context: Context, path: String, video: Boolean) {
        // A path without a MediaStore entry opens nothing, as no viewer could read it.
        val uri = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            findMediaUri(context.contentResolver, path)
        else
            Uri.fromFile(File(path))) ?: return

        val intent = Intent(Intent.ACTION_VIEW).apply {
            // Lets the chosen viewer read the content URI without holding storage permission
            // itself.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // setType and setData each clear the other, so both are set together
            setDataAndType(uri, if (video) "video/*" else "image/*")
        }
        context.startActivity(intent)
    }

    @SuppressLint("Range")
    private fun findMediaUri(resolver: ContentResolver, path: String): Uri? {
        var cursor: Cursor? = null
        try {
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.Files.FileColumns._ID), MediaStore.Files.FileColumns.DATA + "=?", arrayOf(path), null)
            if (cursor != null && cursor.moveToFirst()) {
                val imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
                return MediaStore.Files.getContentUri("external", imageId.toLong())
            } else {
                return null
            }
        } catch (e: Exception) {
            return null
        } finally {
            cursor?.close()
        }
    }
}
