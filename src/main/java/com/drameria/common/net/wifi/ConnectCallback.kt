/*
 * Adapts a ConnectivityManager.NetworkCallback to one Boolean lambda: onAvailable passes true and
 * onUnavailable passes false. Capability changes, losing and lost events are only printed and
 * never reach the lambda.
 */
package com.drameria.common.net.wifi

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class ConnectCallback(
    private val callBack: (Boolean) -> Unit,
) : ConnectivityManager.NetworkCallback() {
    /**
     * Reports success to the lambda without waiting for a system event; the network argument is
     * not read.
     */
    fun notifyAvailable(network :Network){
        System.out.println("123-> connectByP2P  onAvailable")
        callBack(true)
    }

    override fun onAvailable(network: Network) {
        System.out.println("123-> connectByP2P  onAvailable")
        callBack(true)
    }


    override fun onUnavailable() {
        System.out.println("123-> connectByP2P  onUnavailable")
        callBack(false)
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        System.out.println("123-> connectByP2P  onCapabilitiesChanged")

    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
        System.out.println("123-> connectByP2P  maxMsToLive=${maxMsToLive} ")

    }

    override fun onLost(network: Network) {
        super.onLost(network)
        System.out.println("123-> connectByP2P  onLost")
    }

}
