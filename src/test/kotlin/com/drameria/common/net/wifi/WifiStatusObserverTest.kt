package com.drameria.common.net.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

/**
 * Checks that WifiStatusObserver moves signal-strength changes from the system's callback thread
 * to the main thread before its listeners run.
 */
@RunWith(RobolectricTestRunner::class)
class WifiStatusObserverTest {
    /** The system reports a new signal strength on its own thread; the screens' listeners hear it on the main thread. */
    @Test
    fun signalStrengthFromTheSystemThreadReachesListenersOnTheMainThread() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Snapshot of the callbacks present before init, so the difference below holds only those
        // init registered.
        val before = connectivity.networkCallbacks.toSet()
        WifiStatusObserver.instance.init(app)
        val callbacks = connectivity.networkCallbacks - before
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val heard = mutableListOf<Pair<Int, Thread>>()
        WifiStatusObserver.instance.addWifiRssiListener(screen.get()) { heard += it to Thread.currentThread() }
        // Drops anything heard when the listener was added, so only the change below counts.
        heard.clear()

        val capabilities = NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .setSignalStrength(-42).build()
        // Fires the callbacks from a new thread and waits for it to end, as the system reports off
        // the main thread.
        Thread { callbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(7), capabilities) } }
            .apply { start(); join() }
        // Runs whatever the observer posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // Heard once, with -42, on the main looper's thread.
        assertEquals(listOf(-42 to Looper.getMainLooper().thread), heard)
        screen.destroy()
        // Removes what this test registered on the shared singleton.
        WifiStatusObserver.instance.unregisterAll()
    }
}
