/*
 * Writes app log messages and exception stack traces to Android logcat, at debug, error or info
 * level depending on the method. Every method logs to logcat at once, under the tag TAG followed
 * by "->". When ENABLED is true, it also launches a GlobalScope coroutine that moves to
 * Dispatchers.IO and appends a timestamped line to a text file in the cache directory of
 * BaseApp.getInstance(). All methods share the dateFormat instance, and that file path must be
 * resolvable when file logging is on.
 */
package app.util

import android.annotation.SuppressLint
import android.util.Log
import com.drameria.common.base.BaseApp
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset
import java.text.SimpleDateFormat

/**
 * The opt-in is needed because GlobalScope is a delicate API, and every method launches its file
 * write there.
 */
@OptIn(DelicateCoroutinesApi::class)
object LogUtil {

    // When set, log lines are also appended to a file in the cache directory
    const val ENABLED = false

    /**
     * Shows in logcat as the tag "DemoApp->", since each method appends an arrow to it.
     */
    const val TAG = "DemoApp"

    /**
     * The lint warning is suppressed because this constructor takes the device's default locale.
     * Output is a four-digit year, month, day, then 24-hour time with seconds.
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    /**
     * Captures the full printStackTrace output, including class, message, frames and causes, as
     * one string, and logs it at debug level rather than error level.
     */
    fun logException(e: Exception) {
        val sw = StringWriter()
        e.printStackTrace(PrintWriter(sw))
        val message = sw.toString()
        Log.d("${TAG}->", message)
        if (ENABLED) {
            // Because the work is launched here, the caller returns before the file is written,
            // and each call gets its own coroutine.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        val file =
                            File(BaseApp.getInstance().cacheDir.absolutePath, "DemoApp_log.txt")
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                        // Each entry is the timestamp, a space, the message and a CRLF, so a
                        // multi-line stack trace keeps its inner line breaks.
                        val log = (dateFormat.format(System.currentTimeMillis())
                                + " "
                                + message
                                + "\r\n")
                        file.appendText(log, Charset.defaultCharset())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun logDebug(message: String) {
        Log.d("${TAG}->", message)
        if (ENABLED) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    try {
                        val file =
                            File(BaseApp.getInstance().cacheDir.absolutePath, "DemoApp_log.txt")
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                        val log = (dateFormat.format(System.currentTimeMillis())
                                + " "
                                + message
                                + "\r\n")
                        file.appendText(log, Charset.defaultCharset())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Here the PrintWriter only copies stackTraceToString() into the buffer, so the logged text is
     * the stack trace itself, at error level.
     */
    fun logError(throwable: Throwable) {
        val sw = StringWriter()
        PrintWriter(sw).print(throwable.stackTraceToString())
        val message = sw.buffer.toString()
        Log.e("${TAG}->", message)
        if (ENABLED) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val file =
                        File(BaseApp.getInstance().cacheDir.absolutePath, "DemoApp_log.txt")
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    val log = (dateFormat.format(System.currentTimeMillis())
                            + " "
                            + message
                            + "\r\n")
                    file.appendText(log, Charset.defaultCharset())
                }
            }
        }
    }

    /**
     * Logs a plain message at error level and, when file logging is on, writes it to the same file
     * as logError(Throwable).
     */
    fun logError(message: String) {
        Log.e("${TAG}->", message)
        if (ENABLED) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val file =
                        File(BaseApp.getInstance().cacheDir.absolutePath, "DemoApp_log.txt")
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    val log = (dateFormat.format(System.currentTimeMillis())
                            + " "
                            + message
                            + "\r\n")
                    file.appendText(log, Charset.defaultCharset())
                }
            }
        }
    }

    /**
     * Logs at info level. When file logging is on, lines go to DemoApp.txt instead of
     * DemoApp_log.txt, which the other methods use.
     */
    fun logInfo(message: String) {
        Log.i("${TAG}->", message)
        if (ENABLED) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val file =
                        File(BaseApp.getInstance().cacheDir.absolutePath, "DemoApp.txt")
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    val log = (dateFormat.format(System.currentTimeMillis())
                            + " "
                            + message
                            + "\r\n")
                    file.appendText(log, Charset.defaultCharset())
                }
            }
        }
    }
}
