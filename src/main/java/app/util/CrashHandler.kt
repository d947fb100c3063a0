/*
 * CrashHandler replaces the process-wide default uncaught-exception handler with itself once
 * install runs. On a crash it first passes the exception to whichever handler was registered
 * before, then kills the process.
 */
package app.util

import android.app.Application
import android.content.Context
import android.os.Process
import com.drameria.common.base.BaseApp
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CrashHandler : Thread.UncaughtExceptionHandler {

    private var context: Context? = null
    /**
     * Holds the handler that was the default before install, or null if none was set;
     * uncaughtException forwards to it.
     */
    var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun install(application: Application) {
        context = application
        // The old default must be read before setting this as the default, or this call would
        // return this handler and forwarding would call itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (defaultHandler != null) {
            defaultHandler!!.uncaughtException(t, e)
        }
        // Kills the process once any earlier handler returns, including when no earlier handler
        // existed.
        Process.killProcess(Process.myPid())
    }

    // Appends the stack trace of the given throwable, prefixed with a timestamp, to the log file in the cache dir
    private suspend fun writeCrashReport(throwable: Throwable) = withContext(Dispatchers.IO) {

        val logFile = File(BaseApp.getInstance().cacheDir.absolutePath, "ExampleApp_log.txt")
        if (!logFile.exists()) {
            logFile.createNewFile()
        }

        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        printWriter.print(throwable.stackTraceToString())
        val result = writer.toString()

        val time = LogUtil.dateFormat.format(System.currentTimeMillis())
        val stringLog = time.plus(" ").plus(result).plus("\r\n")
        logFile.appendText(stringLog, Charset.defaultCharset())
    }

}
