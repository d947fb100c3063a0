package utils

import android.content.Context
import android.text.format.Formatter
import java.io.File

/**
 * The app's cache: the internal cache dir plus the external one, if any.
 */
object CacheDataManager {

    /** Total size of both cache dirs, formatted for display (e.g. "1.20 MB"). */
    fun getTotalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { sizeOf(it) }
        return Formatter.formatFileSize(context, size)
    }

    /** Deletes everything inside both cache dirs; the dirs themselves stay. */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()
}
