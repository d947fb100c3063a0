package com.drameria.common.netstate

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.drameria.common.base.BaseApp

/**
 * Publishes the state of the active connection. It starts listening on first use, which must come after the
 * application's onCreate.
 */
class NetStateHub private constructor(context: Context) {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val state = MutableLiveData(currentState())
    val netState: LiveData<NetState> get() = state

    init {
        // Any network change can change which one is active, so the state is read again on each.
        connectivity.registerNetworkCallback(NetworkRequest.Builder().build(), object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = update()
            override fun onLost(network: Network) = update()
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = update()
        })
    }

    private fun update() {
        val now = currentState()
        if (state.value != now) state.postValue(now)
    }

    @Suppress("DEPRECATION")
    private fun currentState(): NetState {
        val info = connectivity.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> NetState.NONE
            info.type == ConnectivityManager.TYPE_WIFI -> NetState.WIFI
            info.type == ConnectivityManager.TYPE_MOBILE -> NetState.MOBILE
            else -> NetState.OTHER
        }
    }

    companion object {
        val instance: NetStateHub by lazy { NetStateHub(BaseApp.getInstance()) }
    }
}
