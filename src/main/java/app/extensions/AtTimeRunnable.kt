/*
 * Runnable wrapper that runs the given lambda; Handler.postAtTime returns it so callers can remove
 * it.
 */
package app.extensions

internal class AtTimeRunnable(private val action:()->Unit):Runnable{
    override fun run() {
        action.invoke()
    }

}
