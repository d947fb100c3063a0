package app.http

import app.camera.CommandResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Plain HTTP GET client of the camera protocols. The request URL is the base URL with the query
 * appended as it is (no encoding); a null query sends the base URL alone.
 */
class HttpClient(retryOnConnectionFailure: Boolean) {

    /**
     * Turns a reply body into T. A failed HTTP status hands null to the converter.
     */
    interface Converter<T> {
        fun onConvert(content: String?): T
    }

    /**
     * Hands the body back as it came ("" for none), for replies the caller parses itself.
     */
    object RawConverter : Converter<String> {
        override fun onConvert(content: String?): String = content ?: ""
    }

    private val client = OkHttpClient.Builder()
        .retryOnConnectionFailure(retryOnConnectionFailure)
        .connectTimeout(5, TimeUnit.SECONDS)
        .build()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Blocks until the reply is read. Code 0 for a 2xx reply, else the HTTP status. Network errors
     * and malformed URLs are thrown to the caller.
     */
    fun <T> execute(url: String, query: String?, converter: Converter<T>): CommandResult<T> {
        val request = Request.Builder().url(url + (query ?: "")).build()
        client.newCall(request).execute().use { response ->
            return if (response.isSuccessful) {
                CommandResult(0, converter.onConvert(response.body()?.string()))
            } else {
                CommandResult(response.code(), converter.onConvert(null))
            }
        }
    }

    /**
     * execute on an IO thread; await() rethrows what execute throws.
     */
    fun <T> executeAsync(url: String, query: String?, converter: Converter<T>): Deferred<CommandResult<T>> {
        return scope.async { execute(url, query, converter) }
    }

    /**
     * Cancels the requests in flight and drops idle connections. The client stays usable.
     */
    fun close() {
        scope.coroutineContext.cancelChildren()
        client.dispatcher().cancelAll()
        client.connectionPool().evictAll()
    }
}
