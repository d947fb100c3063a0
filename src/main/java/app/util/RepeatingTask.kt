/*
 * Calls task on the main thread every interval milliseconds, passing a counter and a direction
 * flag. start calls it once right away and begins the cycle, and stop resets both.
 */
package app.util

import android.os.Handler
import android.os.Looper

class RepeatingTask(private val task: (Int, Boolean) -> Unit, private val interval: Long): Runnable {
    private val handler = Handler(Looper.getMainLooper())
    private var started: Boolean = true

    private var count = 0
    var limit = -1
    var running = false

    fun isRunning(): Boolean {
        return running
    }

    fun start(atCount: Int = -1, limit: Int = -1, forward: Boolean = true){
        this.limit = limit
        started = forward
        running = atCount >= 0
        if (atCount >= 0) count = atCount

        task(atCount, started)
        handler.postDelayed(this, interval)
    }

    fun stop(){
        count = 0
        started = false
        task(0, false)
        running = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The counter only advances when start received atCount >= 0, and it clamps at limit, so
     * start(0, 3) reports 0, 1, 2, 3, 3 and so on until stop.
     */
    override fun run() {
        if(running)
            count++
        if(limit != -1 && count >= limit)
            count = limit
        task(count, started)
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(this, interval)
    }
}
