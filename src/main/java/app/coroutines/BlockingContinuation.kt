/*
 * Blocks a thread until a coroutine completes. `resumeWith` stores the result under the object's
 * lock and wakes waiters, and `await` waits for it, then rethrows any failure.
 */
package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class BlockingContinuation : Continuation<Unit> {
    override val context: CoroutineContext = EmptyCoroutineContext
    var result: Result<Unit>? = null

    override fun resumeWith(result: Result<Unit>) = synchronized(this) {
        this.result = result
        (this as Object).notifyAll()
    }


    fun await() {
        synchronized(this) {
            while (true) {
                when (val r = result) {
                    // Waiting inside the null check loop guards against spurious wakeups and a
                    // result that is already set.
                    null -> (this as java.lang.Object).wait()
                    else -> {
                        r.getOrThrow()
                        return
                    }
                }
            }
        }
    }
}
