/*
 * Runs a suspend block and blocks the calling thread until it finishes, rethrowing failures.
 */
package app.coroutines

import kotlin.coroutines.startCoroutine

@SinceKotlin("1.3")
fun runBlocking(block: suspend () -> Unit) {
    val continuation = BlockingContinuation()
    block.startCoroutine(continuation)
    continuation.await()
}
