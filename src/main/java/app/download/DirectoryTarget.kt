package app.download

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A download queue that saves each work, an HTTP URL, as saveDirectory/fileName. The works run one
 * after another on a worker thread; a removed work or a cleared queue stops its transfer and drops
 * the partial file.
 */
class DirectoryTarget(private val saveDirectory: File) : DownloadQueue() {

    private var executor: ExecutorService? = null

    /** Works of an older generation were cleared and must stop. */
    @Volatile
    private var generation = 0

    private val removedPaths = java.util.Collections.synchronizedSet(HashSet<String>())

    override fun onWorkAdded(path: String, fileName: String) {
        removedPaths.remove(path)
        val workGeneration = generation
        val worker = executor ?: Executors.newSingleThreadExecutor().also { executor = it }
        worker.execute { download(path, File(saveDirectory, fileName), workGeneration) }
    }

    override fun onQueueCleared() {
        generation++
        executor?.shutdownNow()
        executor = null
    }

    override fun onWorkRemoved(path: String) {
        removedPaths.add(path)
    }

    private fun isStopped(path: String, workGeneration: Int) =
        workGeneration != generation || removedPaths.contains(path)

    private fun download(path: String, target: File, workGeneration: Int) {
        // A work cleared or removed before its turn is already reported as cancelled by the queue.
        if (isStopped(path, workGeneration)) return
        startWork(path)
        var connection: HttpURLConnection? = null
        try {
            saveDirectory.mkdirs()
            connection = URL(path).openConnection() as HttpURLConnection
            connection.connectTimeout = 10_000
            connection.readTimeout = 30_000
            if (connection.responseCode !in 200..299) {
                throw java.io.IOException("HTTP ${connection.responseCode} for $path")
            }
            val total = connection.contentLengthLong
            var downloaded = 0L
            connection.inputStream.use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        if (isStopped(path, workGeneration)) {
                            break
                        }
                        val count = input.read(buffer)
                        if (count < 0) break
                        output.write(buffer, 0, count)
                        downloaded += count
                        // An unknown length (-1) gives no percentage.
                        if (total > 0) {
                            updateProgress(path, downloaded, total)
                        }
                    }
                }
            }
            if (isStopped(path, workGeneration)) {
                target.delete()
                return
            }
            completeWork(path, target.absolutePath)
        } catch (e: Exception) {
            target.delete()
            if (!isStopped(path, workGeneration)) {
                completeWork(path, "", false, e)
            }
        } finally {
            connection?.disconnect()
        }
    }
}
