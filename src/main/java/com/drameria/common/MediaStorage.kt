/*
 * Finds and creates folders under the public DCIM directory: one media folder and three typed
 * subfolders. It builds file paths inside them, deletes files and asks the media scanner to
 * refresh the changed paths. Each folder File is resolved on first use and cached in the
 * singleton's nullable fields. The typed subfolders are keyed by three string resource ids. On API
 * 30 and later, deletion goes through a system confirmation dialog started from a headless
 * fragment; the call suspends until the user answers, then rescans and notifies the registered
 * listeners.
 */
package com.drameria.common

import android.app.Activity
import android.app.Application
import android.content.ContentUris
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.drameria.resourcelibrary.R
import kotlinx.coroutines.CompletableDeferred
import app.media.ActivityResultFragment
import java.io.File
import java.io.IOException

/**
 * 媒体存储工具
 */
object MediaStorage {

    /**
     * Set by init; getMediaUri, the scans and deleteWithConfirmation read it, so init must run before any of
     * them.
     */
    private lateinit var appContext: Context
    /**
     * The folder name under DCIM. getMediaRootDirectory, getMediaDirectory and getTypeDirectory
     * all build from it.
     */
    private const val mediaDirectoryName: String = "Acme Media"    //相机名称
    private const val normDirName = "norm"    //一般文件
    private const val photoDirName = "photo"    //常规
    private const val emrDirName = "emr"    //紧急
    /**
     * Each cached folder stays null until its first lookup. After that it is set and never
     * cleared.
     */
    private var mediaDirectory: File? = null    //相机文件夹
    private var normDirectory: File? = null    //普通数据文件夹
    private var photoDirectory: File? = null
    private var emrDirectory: File? = null
    /**
     * These resource ids act as type keys in existsInDirectory, getTypeDirectory and getTypePath:
     * success maps to the norm folder, fail to photo and tf to emr. Any other Int falls through to
     * each method's default.
     */
    val successTextRes = R.string.text_format_success
    val failTextRes = R.string.text_format_fail
    val tfTextRes = R.string.text_format_tf

    /**
     * Keeps the Application as the context, so it is held for the whole lifetime of the singleton.
     */
    fun init(application: Application) {
        appContext = application
    }


    /**
     * The list is created on the first add. Only the confirmation deletes call notifyListeners,
     * and they always pass true with the removed paths.
     */
    private var eventList: MutableList<(Array<String>, Boolean) -> Unit>? = null
    /**
     * Ties removal to ON_DESTROY of the given lifecycle. Adding the same lambda twice stores it
     * twice, and each remove call takes out one occurrence.
     */
    fun addEventListener(lifecycle: Lifecycle, mediaEvent: (Array<String>, Boolean) -> Unit) {
        if (eventList == null) {
            eventList = ArrayList()
        }
        eventList!!.add(mediaEvent)
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // If removeEventListener already removed this lambda, this remove changes
                    // nothing. The observer then detaches itself.
                    eventList!!.remove(mediaEvent)
                    source.lifecycle.removeObserver(this)
                }
            }

        })
    }

    fun removeEventListener(mediaEvent: (Array<String>, Boolean) -> Unit) {
        eventList?.remove(mediaEvent)
    }

    /**
     * Listeners run synchronously, on the caller's thread and in registration order.
     */
    private fun notifyListeners(paths: Array<String>, remove: Boolean) {
        eventList?.forEach {
            it(paths, remove)
        }
    }

    /**
     * 根据路径判断相机文件夹中文件是否存在
     * @param name String
     */
    fun existsInMediaDirectory(name: String): Boolean {
        // Resolving the folder can create it on disk as a side effect. Only the last path segment
        // is checked: "x/y/c.jpg" tests Acme Media/c.jpg under DCIM.
        if (mediaDirectory == null) {
            getMediaDirectory()
        }
        println("exists------>$name   directory=$mediaDirectory")
        return mediaDirectory?.let { File(it, getFileNameFromPath(name)).exists() } ?: false
    }

    /**
     * 判断对应类型文件夹中文件是否存在
     * @param name String
     */
    fun existsInDirectory(type: Int, name: String): Boolean {
        // For a type outside the three ids, the result is false and nothing is created.
        when (type) {
            successTextRes -> {
                if (normDirectory == null) {
                    getTypeDirectory(type)
                }
                return normDirectory?.let { File(it, getFileNameFromPath(name)).exists() } ?: false
            }

            failTextRes -> {
                if (photoDirectory == null) {
                    getTypeDirectory(type)
                }
                return photoDirectory?.let { File(it, getFileNameFromPath(name)).exists() } ?: false
            }

            tfTextRes -> {
                if (emrDirectory == null) {
                    getTypeDirectory(type)
                }
                return emrDirectory?.let { File(it, getFileNameFromPath(name)).exists() } ?: false
            }
        }
        return false
    }

    /**
     * Splits on the platform separator. "x/y.mp4" gives "y.mp4", a path with no separator is
     * returned whole, and a trailing separator gives an empty name.
     */
    fun getFileNameFromPath(path: String): String {
        val lastSeparatorIndex = path.lastIndexOf(File.separatorChar)
        if (lastSeparatorIndex == -1) {
            return path
        }
        return path.substring(lastSeparatorIndex + 1)
    }

    /**
     * 媒体文件夹
     */
    fun getMediaRootDirectory(): File {
        // Unlike getMediaDirectory, this neither creates nor caches the folder.
        val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        return File(publicDirectory, mediaDirectoryName)
    }

    /**
     * 将文件转换为Uri
     * @param filePath String
     */
    @Throws(IOException::class)
    fun getMediaUri(filePath: String): Uri? {
        // Picks the MediaStore collection by extension, ignoring case, so "/a/b.JPG" queries
        // Images. Any other extension returns null before any query runs.
        val uri = when {
            filePath.endsWith(".jpg", ignoreCase = true) -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            filePath.endsWith(".mp4", ignoreCase = true) -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            filePath.endsWith(".mp3", ignoreCase = true) -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> return null
        }

        val projection = arrayOf(MediaStore.MediaColumns._ID)
        // Matches rows whose DATA column equals the exact path string. A path in a different form,
        // such as one with a differing separator or case, finds no row.
        val sel = MediaStore.MediaColumns.DATA + " = ?"
        appContext.contentResolver.query(
            uri, projection, sel, arrayOf(filePath), null
        )?.use {
            // Only the first matching row is used. Its _ID is appended to the collection uri,
            // giving a content uri for that item.
            if (it.moveToFirst()) {
                val id = it.getLong(it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                return ContentUris.withAppendedId(uri, id)
            }
        }
        return null
    }

    /**
     * 删除列表文件
     * @param paths List<String>
     */
    fun deleteFileList(paths: List<String>) {
        // Delete results are ignored. Every path is still scanned so the MediaStore can drop
        // entries for files that are gone.
        paths.forEach {
            File(it).delete()
        }
        scanMediaFiles(paths.toTypedArray())
    }

    /**
     * 删除文件，返回删除成功的路径
     * @param paths Array<String>
     */
    fun deleteFiles(paths: Array<String>): List<String> {
        // Returns only the paths whose delete succeeded, but scans all inputs. Listeners are not
        // notified here.
        val removePathList = arrayListOf<String>()
        paths.forEach {
            File(it).let { file ->
                val result = file.delete()
                if (result) removePathList.add(it)
            }
        }
        scanMediaFiles(paths)
        return removePathList
    }


    /**
     * 媒体文件夹
     */
    fun getMediaDirectory(): File {
        if (mediaDirectoryName.isEmpty()) error("mediaDirectoryName is empty")
        if (mediaDirectory == null) {
            val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            // The mkdirs result is not checked, so the File is cached even when creation failed.
            File(publicDirectory, mediaDirectoryName).also {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }.also {
                mediaDirectory = it
            }
        }
        return mediaDirectory!!
    }

    /**
     * 按类型获取文件夹
     */
    fun getTypeDirectory(type: Int): File {
        if (mediaDirectoryName.isEmpty()) error("mediaDirectoryName is empty")
        // Each branch repeats the same steps: ensure the media folder, ensure its subfolder, then
        // cache the subfolder in the matching field.
        when (type) {
            successTextRes -> {
                if (normDirectory == null) {
                    val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    File(publicDirectory, mediaDirectoryName).also {
                        if (!it.exists()) {
                            it.mkdirs()
                        }
                    }.let { mediaDir ->
                        File(mediaDir, normDirName).also {
                            if (!it.exists()) {
                                it.mkdirs()
                            }
                        }.also {
                            normDirectory = it
                        }
                    }
                }
                return normDirectory!!
            }

            failTextRes -> {
                if (photoDirectory == null) {
                    val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    File(publicDirectory, mediaDirectoryName).also {
                        if (!it.exists()) {
                            it.mkdirs()
                        }
                    }.let { mediaDir ->
                        File(mediaDir, photoDirName).also {
                            if (!it.exists()) {
                                it.mkdirs()
                            }
                        }.also {
                            photoDirectory = it
                        }
                    }
                }
                return photoDirectory!!
            }

            tfTextRes -> {
                if (emrDirectory == null) {
                    val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    File(publicDirectory, mediaDirectoryName).also {
                        if (!it.exists()) {
                            it.mkdirs()
                        }
                    }.let { mediaDir ->
                        File(mediaDir, emrDirName).also {
                            if (!it.exists()) {
                                it.mkdirs()
                            }
                        }.also {
                            emrDirectory = it
                        }
                    }
                }
                return emrDirectory!!
            }
        }
        return normDirectory!!
    }

    /**
     * 获取DCIM公共目录下的文件
     * @param name String
     */
    fun getDcimFile(name: String): File {
        // Builds the path only; nothing is created or cached.
        val publicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        return File(publicDirectory, name)
    }

    /**
     * 获取相机文件夹下的文件
     */
    fun getMediaFile(name: String): File {
        // Resolving first makes sure the media folder exists before the child File is built.
        if (mediaDirectory == null) {
            getMediaDirectory()
        }
        return File(mediaDirectory, name)
    }

    /**
     * 按类型获取文件路径
     */
    fun getTypePath(type: Int, name: String): String {
        // For the three known types, the folder is created if needed and the absolute path of the
        // name inside it is returned. Other types return an empty string without touching the
        // filesystem.
        when (type) {
            successTextRes -> {
                if (normDirectory == null) {
                    getTypeDirectory(type)
                }
                return File(normDirectory, name).absolutePath
            }

            failTextRes -> {
                if (photoDirectory == null) {
                    getTypeDirectory(type)
                }
                return File(photoDirectory, name).absolutePath
            }

            tfTextRes -> {
                if (emrDirectory == null) {
                    getTypeDirectory(type)
                }
                return File(emrDirectory, name).absolutePath
            }
        }
        return ""
    }

    /**
     * 获取相机文件夹下的文件路径
     */
    fun getMediaPath(name: String): String {
        if (mediaDirectory == null) {
            getMediaDirectory()
        }
        return File(mediaDirectory, name).absolutePath
    }


    /**
     * 通知媒体库刷新
     * @param files Array<String>
     */
    private fun scanMediaFiles(files: Array<String>) {
        // Null mime types leave the type to the scanner. With no completion callback, the caller
        // does not wait for the scan.
        MediaScannerConnection.scanFile(appContext, files, null, null)
    }

    /**
     * 删除文件
     */
    @RequiresApi(Build.VERSION_CODES.R)
    suspend fun deleteWithConfirmation(activity: FragmentActivity, uri: Uri, path: String): Boolean {
        // Wraps the single uri in a one-element list and shares the batch flow.
        val result = deleteUris(activity, listOf(uri))
        if (result) {
            // Scanning and notifying happen only when the user approved the request.
            MediaScannerConnection.scanFile(appContext, arrayOf(path), null, null)
            notifyListeners(arrayOf(path), true)
        }
        return result
    }

    /**
     * 删除文件
     * @param uris 删除列表
     * @param paths   文件路径
     */
    @RequiresApi(Build.VERSION_CODES.R)
    suspend fun deleteWithConfirmation(activity: FragmentActivity, uris: List<Uri>, paths: Array<String>): Boolean {
        // The uris and paths are separate inputs. Deletion uses only the uris, and the scan and
        // listeners use only the paths.
        val result = deleteUris(activity, uris)
        if (result) {
            MediaScannerConnection.scanFile(appContext, paths, null, null)
            notifyListeners(paths, true)
        }
        return result
    }


    /**
     * 请求系统删除文件，等待用户确认结果
     */
    @Suppress("DEPRECATION")
    @RequiresApi(Build.VERSION_CODES.R)
    private suspend fun deleteUris(activity: FragmentActivity, uris: List<Uri>): Boolean {
        println("123-> remove2  $uris")
        // Reuses the headless fragment found by tag, or adds one. commitNow attaches a new
        // fragment at once, so it can start the intent sender right away.
        val tag = ActivityResultFragment.TAG
        val fm = activity.supportFragmentManager
        val fragment = fm.findFragmentByTag(tag) as? ActivityResultFragment
            ?: ActivityResultFragment().also { fm.beginTransaction().add(it, tag).commitNow() }

        // Turns the fragment's one-shot result callback into a value this suspend function can
        // await.
        val deferred = CompletableDeferred<Boolean>()
        // The result is true only when the user confirmed and the request code matches. Setting
        // the callback replaces any earlier one on the shared fragment.
        fragment.setCallback { requestCode, resultCode, _ ->
            val result = resultCode == Activity.RESULT_OK && requestCode == ActivityResultFragment.REQUEST_CODE
            deferred.complete(result)
        }
        // If building or launching the delete request throws, the callback is cleared and false is
        // returned instead of awaiting a result.
        try {
            val pendingIntent = MediaStore.createDeleteRequest(activity.contentResolver, uris)
            val intentSender = pendingIntent.intentSender
            fragment.startIntentSenderForResult(intentSender, ActivityResultFragment.REQUEST_CODE, null, 0, 0, 0, null)
        } catch (e: Exception) {
            e.printStackTrace()
            fragment.setCallback(null)
            return false
        }
        // Suspends until the fragment's callback completes the deferred.
        return deferred.await()
    }


}
