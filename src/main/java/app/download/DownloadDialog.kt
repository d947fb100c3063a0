/*
 * Shows a horizontal progress dialog for a batch of downloads and passes queue events into its
 * title, bar and button. start registers the dialog as a listener on a controller whose queue is a
 * DirectoryTarget for the save directory, queues each item and shows the dialog as not cancelable.
 * The queue's callbacks then update the title with position and count and the bar with the
 * percent. On the last completion they relabel the negative button and allow cancelling.
 * Successful items are kept as url and local path pairs; on dismiss the dialog detaches, clears
 * the queue, has the media scanner index the local files and notifies the CompletionListener.
 */
package app.download

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.media.MediaScannerConnection
import android.widget.TextView
import com.drameria.common.R
import java.io.File

@Suppress("unused")
class DownloadDialog(context: Context, saveDirectory:File,themeId: Int=0):
    ProgressDialog(context,themeId),DownloadCallback {
    private var cancelButton: TextView? = null
    private var listener: CompletionListener? = null
    /**
     * Each dialog owns its controller; setDelegate resets the default no-op queue before
     * installing the directory queue.
     */
    private val controller:DownloadController = DownloadController().apply{
            setDelegate(DirectoryTarget(saveDirectory))
    }
    private val completedFiles = arrayListOf<Pair<String,String>>()
    private var started = true
    init {
        setProgressStyle(STYLE_HORIZONTAL)
        setOnDismissListener { dialog -> handleDismiss(dialog) }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.resources.getString(android.R.string.cancel)) { dialog: DialogInterface, _: Int -> onCancelClicked(dialog, 0) }

    }

    /**
     * The listener is removed before clearAll so the cancellation completions that clearAll posts
     * never reach this dialog. Files are scanned before the listener is dropped so that onScanned
     * still reaches it.
     */
    private fun handleDismiss(dialog:DialogInterface){
            controller.removeListener(this)
            controller.clearAll()
            scanFiles()
            listener?.onDismissed()
            listener = null
            reset()
    }

    override fun onWorkStarted(path:String,index: Int) {
        controller.syncWorkCount()
        // With one item or none the title stays plain; otherwise it shows a 1-based position, so
        // index 0 of 3 items gives title:1/3.
        if(controller.getWorkCount() <=1){
            setTitle(context.resources.getString(R.string.case_ui_core_downloader_title))
        }else{
            setTitle("${context.resources.getString(R.string.case_ui_core_downloader_title)}:${index+1}/${controller.getWorkCount()}")
        }
    }

    override fun onWorkComplete(path:String,localPath: String,index: Int,cancelled:Boolean,error: java.lang.Exception?,remaining: Int) {
        println("======onDownloadComplete:$path , $localPath,$cancelled ,$error")
        // remaining is the number of queued paths not yet completed, so 0 marks the end of the
        // batch.
        if (remaining == 0) {
            setTitle(context.resources.getString(R.string.case_ui_core_downloader_complete_title))
            cancelButton?.setText(android.R.string.ok)
            setCancelable(true)
        }
        if(!cancelled && error==null){
            completedFiles.add(path to localPath)
        }
    }

    override fun onProgress(path:String,index: Int, downloaded: Long, total: Long, percent: Int) {
        setProgress(percent)
    }

    fun getListener(): CompletionListener? {
        return listener
    }

    fun reset() {
        controller.reset()
    }

    // 点击取消只关闭对话框
    private  fun onCancelClicked(dialog: DialogInterface?, which: Int) {
    }

    private fun scanFiles() {
        if (completedFiles.isEmpty()) {
            return
        }
        val files = completedFiles.map { it.second }.toTypedArray()
        println("============scan:${files.joinToString()} $listener")
        MediaScannerConnection.scanFile(context, files, null, null)
        listener?.onScanned(completedFiles.map{it.first})
    }

    fun setListener(listener: CompletionListener?) {
        this.listener = listener
    }
    fun start(paths: List<DownloadItem>, event: CompletionListener){
        listener = event
        started = true
        completedFiles.clear()
        setCancelable(false)
        controller.removeListener(this)
        controller.addListener(this)
        for(work in paths){
            controller.addWork(work.getUrl(),work.getFileName())
        }
        setProgress(0)
        setTitle("${context.resources.getString(R.string.case_ui_core_downloader_title)}...")
        show()
    }
    interface  CompletionListener{
        fun onDismissed()
        fun onScanned(paths:List<String>)
    }
    class DownloadItem(private val url:String ,private val fileName:String){
        fun getFileName():String{
            return fileName
        }
        fun getUrl():String{
            return url
        }
    }
    override fun show() {
        super.show()
        cancelButton = findViewById<TextView>(android.R.id.button2)?.apply {
            setText(android.R.string.cancel)
        }
    }
}
