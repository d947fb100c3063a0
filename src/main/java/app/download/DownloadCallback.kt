/*
 * Listener contract through which a DownloadQueue reports each item's start, progress percent and
 * completion.
 */
package app.download

interface DownloadCallback{
        fun onWorkStarted(path:String,index: Int)
        fun onWorkComplete(path:String,localPath:String,index: Int,cancelled:Boolean,error:Exception?,remaining:Int)
        fun onProgress(path:String,index: Int,downloaded:Long,total:Long,percent:Int)
    }
