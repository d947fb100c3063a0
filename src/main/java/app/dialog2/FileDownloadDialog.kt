package app.dialog2

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.drameria.resourcelibrary.R

import java.io.File

import app.download.DirectoryTarget
import app.download.DownloadController
import app.download.DownloadListener

/**
 * A reusable dialog for managing the download of multiple files with a progress view.
 *
 * This dialog downloads files to a specified directory, displays progress and
 * the current file count. Downloads can be cancelled through the confirm button, which
 * dismisses the dialog. On dismiss, the saved files are passed to the media scanner
 * and reported to the [listener].
 *
 * @param saveDirectory The directory where files will be saved.
 */

@SuppressLint("SetTextI18n")
class FileDownloadDialog(
    context: Context,
    saveDirectory: File,
    themeResId: Int = 0
) : AlertDialog(context, themeResId), DownloadListener {

    private val downloader = DownloadController()
    private lateinit var confirmButton: MaterialButton
    private lateinit var titleView: TextView
    private lateinit var countView: TextView
    private lateinit var totalView: TextView
    private lateinit var progressView: ProgressBar
    /**
     * Each pair holds the source URL first and the saved path second.
     */
    private val completedFiles = mutableListOf<Pair<String, String>>()

    /**
     * A file to download: its URL and the file name under which it will be saved.
     *
     * @param url The URL of the file to download.
     * @param fileName The name under which the file will be saved.
     */
    class DownloadEntry(val url: String, val fileName: String)

    /**
     * This is set by startDownload and cleared on dismiss, so each callback belongs to a single
     * run.
     */
    var listener: DownloadCallback? = null

    /**
     * Notified when the dialog is dismissed, with the URLs of the files that were saved.
     */
    interface DownloadCallback {
        fun onDismissed()
        fun onFilesReady(files: List<String>)
    }
    init {
        // Inicializa el DownloadController con el directorio donde se guardarán los archivos
        downloader.setDelegate(
            DirectoryTarget(saveDirectory)
        )

        val inflater = LayoutInflater.from(context)
        val dialogView = inflater.inflate(com.quatenor.ascy.R.layout.dialog_file_download, null)
        confirmButton = dialogView.findViewById(com.renvofen.device_case_app.R.id.viewActionConfirm)
        titleView = dialogView.findViewById(com.renvofen.device_case_app.R.id.viewDialogTitle)
        countView = dialogView.findViewById(com.quatenor.ascy.R.id.viewCount)
        totalView = dialogView.findViewById(com.quatenor.ascy.R.id.viewTotal)
        progressView = dialogView.findViewById(com.quatenor.ascy.R.id.viewProgress)

        setView(dialogView)

        window?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, android.R.color.transparent)))
        // Dismiss listener for cleanup and callback
        setOnDismissListener {
            // The dialog is detached from the downloader before clearing, so no further download
            // callbacks reach it.
            downloader.removeListener(this@FileDownloadDialog)
            downloader.clearAll()
            // This must run before the listener is nulled, because scanAndNotify reports through
            // the listener.
            scanAndNotify()
            listener?.onDismissed()
            listener = null
            resetDownloader()
        }
        confirmButton.setOnClickListener {
            // The button is labelled as cancelling the download. Closing the dialog here clears
            // the downloader in the dismiss listener.
            dismiss()
        }
        confirmButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, com.quatenor.ascy.R.color.white))
        confirmButton.setTextColor(ContextCompat.getColor(context, com.quatenor.ascy.R.color.black))
        confirmButton.setText(R.string.text_file_cancel_download)
    }
    private var isDownloading = true
    fun resetDownloader() {
        downloader.reset()
    }

    fun scanAndNotify() {
        if (completedFiles.isEmpty()) return
        // The media scanner receives the saved paths, while the listener receives the URLs taken
        // from the same pairs.
        val savedPaths = completedFiles.map { it.second }.toTypedArray()
        println("============scan:" + savedPaths.joinToString()+" "+listener)
        MediaScannerConnection.scanFile(context, savedPaths, null, null)
        listener?.onFilesReady(completedFiles.map { it.first })
    }

    /**
     * Starts the download process with a list of files to download.
     *
     * @param files List of download entries (URL + file name).
     * @param event Notified when the dialog is dismissed.
     */
    fun startDownload(files: List<DownloadEntry>, event: DownloadCallback) {
        // The list is cleared so that files from an earlier run are not scanned or reported again.
        listener= event
        isDownloading = true
        completedFiles.clear()
        // The back key and outside touches cannot close the dialog. Only the button or the last
        // finished work closes it.
        this.setCancelable(false)
        // Removing the listener first keeps a repeated start from registering this dialog twice.
        downloader.removeListener(this)
        downloader.addListener(this)
        for (file in files) {
            downloader.addWork(file.url,file.fileName)
        }
        progressView.max = 100
        progressView.progress = 0

        // The trailing dots appear only until the first work starts, when onWorkStarted replaces
        // the title.
        titleView.text = context.resources.getString(R.string.text_file_downloading_please_wait)+"..."
        show()


    }

    override fun onWorkStarted(url: String, index: Int) {
        downloader.syncWorkCount()
        val totalDownloads = downloader.getWorkCount()
        // The "n/total" counter is updated only when more than one work is queued.
        if (totalDownloads <= 1) {
            titleView.text = context.resources.getString(R.string.text_file_downloading_please_wait)
        } else {
            titleView.text = context.resources.getString(R.string.text_file_downloading_please_wait)
            totalView.text = "/${downloader.getWorkCount()}"
            // index is shown one-based. For example, index 2 of 5 shows "3" and "/5".
            countView.text = (index + 1).toString()
        }
    }

    override fun onWorkComplete(
        url: String,
        path: String,
        index: Int,
        cancelled: Boolean,
        exception: Exception?,
        remainingDownloads: Int
    ) {
        println("======onDownloadComplete:$url , $path,$cancelled ,$exception")

        // Finishing the last work closes the dialog, which runs the dismiss listener's cleanup.
        if (remainingDownloads == 0){
            dismiss()
        }

        if (!cancelled && exception == null){
            completedFiles.add(url to path)
        }
    }

    override fun onProgress(url: String, index: Int, current: Long, total: Long, progress: Int) {
        progressView.progress = progress

        // With max fixed at 100 by startDownload, a progress of 40 gives 4000.0 / 100 = 40.0,
        // which is shown as "40.0%".
        val scaledProgress = progress*100.toDouble()
        val max = progressView.max

        val progressText =scaledProgress/max

        findViewById<TextView>(com.quatenor.ascy.R.id.textProgress)?.text = "$progressText%"
    }

    override fun show() {
        super.show()
        // The confirm button's tint, text color and label are applied again after super.show().
        confirmButton.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, com.quatenor.ascy.R.color.white))
        confirmButton.setTextColor(ContextCompat.getColor(context, com.quatenor.ascy.R.color.black))
        confirmButton.setText(R.string.text_file_cancel_download)
    }


}
