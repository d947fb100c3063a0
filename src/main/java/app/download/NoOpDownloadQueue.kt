/*
 * Queue whose hooks do nothing, so added work is only recorded and never performed.
 */
package app.download

@Suppress("unused")
class NoOpDownloadQueue :DownloadQueue(){
    override fun onWorkAdded(path: String,fileName:String) {}

    override fun onQueueCleared() {}

    override fun onWorkRemoved(path: String) {}


}
