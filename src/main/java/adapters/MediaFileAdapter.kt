/*
 * Binds media rows for one page and shows each as downloaded or not. The listener is asked once
 * per path and the answer is kept in downloadCache. markDownloaded sets entries to true and
 * rebinds every row with a "downloaded" payload. For http paths, a file with the same name in a
 * local folder chosen from the path text also counts as downloaded.
 */
package adapters

import android.util.Log
import android.view.ViewGroup
import com.drameria.common.MediaStorage
import com.drameria.resourcelibrary.R
import com.quatenor.ascy.cmd.case_.MediaItem
import com.quatenor.svbonyastro.adapter.MediaFileItemView
import grouped.ItemHolder
import java.io.File

class MediaFileAdapter(val isRemote: Boolean, val pageId:Int, val listener: MediaEventListener<MediaItem>): GroupedMediaAdapter<ItemHolder>(listener) {

    var viewMode = MODE_LIST // 默认是列表模式

    // 下载状态缓存
    private val downloadCache = mutableMapOf<String, Boolean>()
    companion object {
        const val MODE_LIST = 0
        const val MODE_GRID = 1
    }

    override fun bindViewHolder(holder: ItemHolder, position: Int, item:MediaItem, payload:String) {
        val path = item.mediaItemPath
        val fileName = item.mediaItemFileName

        // The cache is keyed by path, but the listener is asked by file name. A cached value is
        // never asked for again, so only markDownloaded can change it.
        val downloaded = downloadCache.getOrPut(path) {
            listener.isDownloaded(pageId, fileName)
        }

        Log.d("123->","event.isDownloaded=$downloaded   isRemote=${isRemote}  path=${path} name=${fileName}")
        if(path.startsWith("http")) {
            val dir: File = MediaStorage.getMediaDirectory()
            var curDir: File = dir
            // Later checks win: a path containing both Photo and Event uses the Event folder, and
            // a path with none of these words stays in the media root.
            if (path.contains("Photo")) {
                curDir = MediaStorage.getTypeDirectory(R.string.text_format_fail)
            }
            if (path.contains("Normal")) {
                curDir = MediaStorage.getTypeDirectory(R.string.text_format_success)
            }
            if (path.contains("Event")) {
                curDir = MediaStorage.getTypeDirectory(R.string.text_format_tf)
            }

            // Downloaded also when a file named fileName exists in that folder.
            holder.setDownloaded(downloaded || File("$curDir/$fileName").exists())
        }else {
            holder.setDownloaded(downloaded)
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {

        return if(viewMode== MODE_LIST) {
            ItemHolder(MediaFileItemView(parent.context))
        }else {
            ItemHolder(MediaFileItemView(parent.context))
        }
    }

    override fun isSortable() = true

    // 标记已下载
    fun markDownloaded(paths: List<String>) {
        paths.forEach { downloadedPath ->
            downloadCache[downloadedPath] = true // 关键：立即更新缓存
        }
        notifyItemRangeChanged(0, itemCount, "downloaded") // 指定payload
    }
}
