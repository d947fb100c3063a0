/*
 * Forwards work and listener calls to a swappable DownloadQueue, which starts as a no-op queue. It
 * also keeps its own work count, which changes only through setWorkCount or syncWorkCount.
 */
package app.download

@Suppress("unused")
class DownloadController {
    private var delegate:DownloadQueue = NoOpDownloadQueue()
    /**
     * Read once at construction from the initial no-op queue; setDelegate does not refresh it.
     */
    private var workCount = delegate.getInitialCount()
    fun addWork(path:String,fileName:String){
        delegate.addWork(path, fileName)
    }
    fun addListener(event: DownloadCallback){
        delegate.addListener(event)
    }
    fun getWorkCount():Int{
        return workCount
    }
    fun reset(){
        delegate.reset()
    }
    fun clearAll(){
        delegate.clearAll()
    }
    fun removeWork(path:String){
        delegate.removeWork(path)
    }
    fun removeListener(event: DownloadCallback){
        delegate.removeListener(event)
    }

    fun setWorkCount(count:Int){
        workCount = count
    }
    /**
     * The old queue is reset first, which clears its listeners, so callbacks registered before the
     * swap are dropped and must be added again.
     */
    fun setDelegate(delegate:DownloadQueue){
        this.delegate.reset()
        this.delegate = delegate
    }
    fun syncWorkCount(){
        workCount = delegate.getWorkCount()
    }
}
