/*
 * Base class for a download queue. Subclasses learn of added, removed and cleared work through the
 * abstract hooks and report back through startWork, updateProgress and completeWork. Those reports
 * are posted to a Handler bound to the looper of the thread that built the queue, so listeners run
 * there and see the queue's state as it is when each posted block runs. paths keeps every added
 * path in insertion order and fixes each item's index, while pendingPaths shrinks as items
 * complete and supplies the remaining count.
 */
package app.download

import android.os.Handler
import kotlin.math.roundToInt

@Suppress("unused", "MemberVisibilityCanBePrivate")
abstract class DownloadQueue {

    private val listeners = arrayListOf<DownloadCallback>()//下载监听
    private val paths = linkedSetOf<String>()//需下载的文件路径列表
    private val pendingPaths = linkedSetOf<String>()//需下载的文件路径列表
    private var initialCount = paths.size
    private var currentIndex = -1
    private var progressPercent = 0
    private var lastPercent = -1
    private val handler: Handler = Handler()
    fun addListener(listener: DownloadCallback) {
        listeners.add(listener)
    }

    protected abstract fun onWorkAdded(path:String,fileName:String)

    protected abstract fun onQueueCleared()
    protected abstract fun onWorkRemoved(path:String)
    fun addWork(path:String,fileName:String){
        println("====================add Work:${paths.joinToString()} ,${paths.contains(path)}")
        // Duplicate paths are ignored, so the subclass hook fires once per path.
        if(paths.contains(path)) return
        paths.add(path)
        pendingPaths.add(path)
        onWorkAdded(path,fileName)

    }

    fun clearAll(){
        // Each tracked path is reported as cancelled with an empty local path before the sets are
        // emptied.
        for(path in paths) {
            completeWork(path, "",true)
        }
        paths.clear()
        pendingPaths.clear()
        println("====================add Work:clear")
        onQueueCleared()
    }
    fun removeWork(path:String){
        paths.remove(path)
         pendingPaths.remove(path)
        onWorkRemoved(path)
        completeWork(path, "",true)
    }


    /**
     * 获取记录的下载任务数量
     */
     fun getInitialCount(): Int {
        return initialCount
    }

    fun updateProgress(path:String,downloaded: Long, total: Long) {
         // For example, 512 of 2048 bytes gives 25. A total of 0 or less (no length known) gives
         // 0.
         progressPercent = if (total > 0) (downloaded * 100.0f / total).roundToInt() else 0
        val percent = progressPercent
        // Only a change in the rounded percent is posted, so many small chunks within one percent
        // cause one notification; startWork resets lastPercent to -1 so the next item's 0 is still
        // sent.
        if (percent != lastPercent) {
            lastPercent = percent
            val index = currentIndex
            handler.post {notifyProgress(path,index, downloaded, total, percent)}
        }
    }

    open fun reset() {
        paths.clear()
        pendingPaths.clear()
        listeners.clear()
    }

    /**
     * 移除下载侦听
     * @param listener
     */
    fun removeListener(listener: DownloadCallback) {
        listeners.remove(listener)
    }

    fun setInitialCount(count: Int) {
        this.initialCount = count
    }
    fun getWorkCount():Int{
        return paths.size
    }
    fun startWork(path:String) {
        lastPercent = -1
        handler.post {notifyStarted(path)}
    }
     fun completeWork(path:String,localPath:String,cancelled: Boolean=false,error:Exception?=null){
        pendingPaths.remove(path)
        handler.post{notifyComplete(path, localPath,cancelled,error)}

    }
    private fun notifyProgress(path:String,index:Int,downloaded:Long,total: Long,percent:Int){
        for(listener in listeners){
            listener.onProgress(path,index, downloaded, total, percent)
        }
    }
     private fun notifyStarted(path:String){
        // The index is taken when the posted block runs, and completion callbacks reuse this value
        // instead of looking up their own path.
        currentIndex  = paths.indexOf(path)
        for(listener in listeners){
            listener.onWorkStarted(path,currentIndex)
        }
     }
     private fun notifyComplete(path:String,localPath:String,cancelled: Boolean,error:Exception?){
        for(listener in listeners){
            listener.onWorkComplete(path,localPath,currentIndex,cancelled,error,pendingPaths.size)
        }
     }
}
