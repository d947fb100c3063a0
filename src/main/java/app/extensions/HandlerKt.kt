/*
 * Lambda-based Handler post helpers that return the wrapping Runnable, so callers can later pass
 * it to removeCallbacks.
 */
package app.extensions

import android.os.Handler
import androidx.core.os.HandlerCompat

fun Handler.postAtTime(uptimeMillis:Long,token:Any?=null,action:()->Unit):Runnable{
    val r = AtTimeRunnable(action)
    postAtTime(r,token,uptimeMillis)
    return r
}
fun Handler.postDelayed(delayMillis:Long,token:Any?=null,action:()->Unit):Runnable{
    val r = DelayedRunnable(action)

    // Without a token the plain postDelayed is used; HandlerCompat supplies the token overload on
    // older API levels.
    if (token==null){
        postDelayed(r,delayMillis)
    }else{
        HandlerCompat.postDelayed(this,r,token,delayMillis)
    }
    return r
}
