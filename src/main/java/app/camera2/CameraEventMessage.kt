/*
 * Streams text events from a camera over a plain TCP connection and hands each chunk to a listener
 * on the main thread. `connectTo` launches `connect` on an IO thread. `connect` opens the socket
 * and reads until end of stream or until `stop` clears `running`, passing each read to
 * `processData`. Its `finally` always runs `disconnect`, which closes the stream and drops
 * `listener`. A later connect restores `listener` from `fallbackListener`. Uncaught coroutine
 * failures go through `CameraExceptionHandler` into `errorLiveData`.
 */
package app.camera2

import androidx.lifecycle.MutableLiveData
import java.io.InputStream
import java.io.OutputStream
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraEventMessage(val ip: String, eventListener: Listener?) {
    companion object {
        const val INVALID_VALUE = -1
    }


    interface Listener {
        fun onInfo(text: String)
        fun onEventMessage(status: Int, text: Any?)
    }

    /**
     * Set to null by `disconnect`, so no events are delivered after a connection ends until
     * `connect` copies `fallbackListener` back in.
     */
    private var listener: Listener? = eventListener
    var fallbackListener: Listener? = eventListener

    /**
     * Volatile because `stop` may run on another thread while the IO read loop polls this flag.
     */
    @Volatile
    private var running = true  // 标记是否继续运行
    private val supervisorJob = SupervisorJob()
    private val exceptionHandler: CoroutineExceptionHandler =
        CameraExceptionHandler(this)
    /**
     * The supervisor job keeps one failed child from cancelling the scope's other children.
     * Uncaught failures reach `exceptionHandler` instead of crashing.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main + supervisorJob + exceptionHandler)

    /**
     * Created on first use without locking. It is only touched from `postError`.
     */
    private val errorLiveData by lazy(LazyThreadSafetyMode.NONE) {
        MutableLiveData<Throwable>()
    }

    var active = true

    var status = INVALID_VALUE

    var connected: Boolean = false
    var ready = false

    private var socket: Socket? = null
    private var inputStream: InputStream? = null
    private var outputStream: OutputStream? = null
    private lateinit var datagramSocket: DatagramSocket


    /**
     * Called from `connect`'s `finally` on every exit path. Any close failure is printed and
     * swallowed, so `connected` can stay true if a close throws.
     */
    fun disconnect() {
        try {
            println("lasjkldjaldja  eventMessage=$listener")
            listener = null
            inputStream?.close()
            socket?.shutdownInput()
            socket?.close()
            socket = null
            inputStream = null
            connected = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun connect() {
        if (listener == null) {
            listener = fallbackListener
        }
        running = true
        try {
            val socket = Socket()
            // 设置连接超时
            socket.connect(InetSocketAddress(ip, 6311), 5000) // 超时 5 秒
            val inputStream = socket.getInputStream()
            this.inputStream = inputStream
            // Each read delivers at most 500 bytes as one separate message. For example, a
            // 1200-byte burst may arrive as three callbacks.
            val data = ByteArray(500)
            var length: Int
            connected = true
            while (running) {
                // A return of -1 means the peer closed the stream, which ends the loop.
                if ((inputStream.read(data).also { length = it }) == -1) {
                    running = false
                    break
                } else {
                    processData(data, length)
                }
            }
            this.socket = socket
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            disconnect()
        }
    }

    fun connectTo() {
        coroutineScope.launch(Dispatchers.IO) {
            connect()
        }
    }

    private fun launchBlock(block: suspend CoroutineScope.() -> Unit): Job {
        return coroutineScope.launch(block = block)
    }

    private fun postError(it: Throwable) {
        errorLiveData.value = it
    }

    /**
     * `running` is checked only between reads, so a blocked read keeps waiting until data or end
     * of stream arrives.
     */
    fun stop() {
        running = false
        active = false
    }

    private class CameraExceptionHandler(private val owner: CameraEventMessage) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(
            context: CoroutineContext,
            exception: Throwable
        ) {
            owner.postError(exception)
        }
    }

    /**
     * Decodes only the first `length` bytes, then switches to Main for the callback. `status` is
     * passed unchanged and stays `INVALID_VALUE` unless set from outside.
     */
    private suspend fun processData(data: ByteArray, length: Int) {
        withContext(Dispatchers.IO) {
            try {
                val string = String(data, 0, length, Charsets.UTF_8)
                println("datadata=$string")
                withContext(Dispatchers.Main) {
                    listener?.onEventMessage(status, string)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
