/*
 * Tracks Wi-Fi state for the whole app and lets callers choose which network the process uses. Two
 * sources feed it. One is a ConnectivityManager callback limited to Wi-Fi transport, whose events
 * are posted to the main thread. The other is a broadcast receiver for Wi-Fi enable, connection
 * and RSSI broadcasts. Listeners are keyed by LifecycleOwner and dropped on ON_DESTROY, and each
 * owner has a visibility flag that is passed to the update and refresh callbacks. init must run
 * first: until then appContext and connectivityManager are null, and every ?. call does nothing.
 * requestWifiNetwork, changeNetworkType and awaitWifiNetwork share one request slot, and each
 * binds the process to the network that becomes available.
 */
package com.drameria.common.net.wifi

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CompletableDeferred

/**
 * The constructor is private, so the single object is reached only through instance, and all
 * listener maps and the request slot are process-wide.
 */
class WifiStatusObserver private constructor() {
    private var appContext: Context? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Holds the one outstanding network request. Each requesting method unregisters it before
     * requesting again, because ConnectivityManager accepts a callback object only once at a time.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Connectivity callbacks arrive on a system thread. Posting through this handler keeps
     * listener-map changes and listener calls on the main thread, which is where the broadcast
     * receiver also runs.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Callbacks for one owner. onWifiStateChanged follows the radio being enabled or disabled,
     * onWifiUpdate follows a Wi-Fi network becoming available, and onWifiRefresh follows one being
     * lost. The last two receive whether the owner is currently between ON_START and ON_STOP.
     */
    interface WifiStateListener {
        fun onWifiStateChanged(enabled: Boolean)
        fun onWifiUpdate(visible: Boolean)
        fun onWifiRefresh(visible: Boolean)
    }

    /**
     * Last known signal strength in dBm. A value of 0 means no reading yet, and
     * notifyRssiListeners stays silent while it is 0.
     */
    private var rssi: Int = 0
    /**
     * True only between ON_START and ON_STOP. A missing entry is read as false by the runnables.
     */
    private val lifecycleVisibleMap = HashMap<LifecycleOwner, Boolean>()
    private val lifecycleStateCallbackMap = HashMap<LifecycleOwner, WifiStateListener>()
    private val lifecycleRssiCallbackMap = HashMap<LifecycleOwner, (Int) -> Unit>()

    companion object {
        val instance: WifiStatusObserver by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WifiStatusObserver()
        }
    }

    /**
     * wifi通道回调
     */
    private val defaultNetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Removing the pending runnable before posting it again merges several onAvailable
            // events that arrive before the main thread runs into a single onWifiUpdate round.
            mainHandler.removeCallbacks(updateRunnable)
            mainHandler.post(updateRunnable)
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, capabilities)
            // signalStrength exists only from Q on. Older devices get signal strength only from
            // the RSSI_CHANGED broadcast. This runs on the system's callback thread, so the reading is
            // handed to the main thread, where the listener maps are changed and the listeners run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val rssi = capabilities.signalStrength
                println("======== WifiReceiver  WifiSignal $rssi")
                mainHandler.post {
                    this@WifiStatusObserver.rssi = rssi
                    notifyRssiListeners()
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            // Records when a Wi-Fi network was last lost; callers can read this through
            // lastLostTime.
            lastLostTime = System.currentTimeMillis()
            mainHandler.removeCallbacks(refreshRunnable)
            mainHandler.post(refreshRunnable)
        }
    }

    /**
     * Pushes the current rssi to every registered block. Both the capability callback (Q and
     * later) and the RSSI broadcast call this, so on newer devices a block may receive readings
     * from either source.
     */
    private fun notifyRssiListeners() {
        if (rssi == 0) return
        if (lifecycleRssiCallbackMap.isNotEmpty()) {
            for (lifecycleOwner in lifecycleRssiCallbackMap.keys) {
                val listener = lifecycleRssiCallbackMap[lifecycleOwner]
                listener?.invoke(rssi)
            }
        }
    }

    /**
     * Starts as true, so the first CONNECTED broadcast after startup requests Wi-Fi. DISCONNECTED
     * sets it back to true, so each disconnect-then-connect cycle issues at most one
     * changeNetworkType call, however many CONNECTED broadcasts repeat.
     */
    private var pendingReconnect = true

    /**
     * wifi 广播接收器
     */
    inner class WifiReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return

            if (action.contains(WifiManager.RSSI_CHANGED_ACTION)) {
                // A missing extra yields 0, which notifyRssiListeners treats as no reading.
                val rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0)
                println("123->  WifiReceiver  WifiSignal rssi=$rssi")
                this@WifiStatusObserver.rssi = rssi
                notifyRssiListeners()
            }

            //wifi连接变化
            if (action.contains(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                val networkInfo =
                    intent.getParcelableExtra<NetworkInfo?>(WifiManager.EXTRA_NETWORK_INFO)
                if (networkInfo?.state == NetworkInfo.State.DISCONNECTED) {
                    println("123->  WifiReceiver wifi断开 ")
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Unpins the process from the dropped network, so new sockets follow the
                        // system default route.
                        connectivityManager?.bindProcessToNetwork(null)
                    }
                    pendingReconnect = true
                } else if (networkInfo?.state == NetworkInfo.State.CONNECTED) {
                    println("123->  WifiReceiver wifi连接 ")
                    if (pendingReconnect) {
                        pendingReconnect = false
                        changeNetworkType(ConnectivityManager.TYPE_WIFI)
                    }
                }
            }

            //wifi状态变化
            if (action.contains(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                println("123->  WifiReceiver WIFI_STATE_CHANGED_ACTION ")
                // An intent without the extra counts as disabled, so listeners get false. The
                // intermediate enabling and disabling states match no branch and notify no one.
                when (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)) {
                    WifiManager.WIFI_STATE_DISABLED -> {//wifi已禁用
                        if (lifecycleStateCallbackMap.isNotEmpty()) {
                            for (lifecycleOwner in lifecycleStateCallbackMap.keys) {
                                lifecycleStateCallbackMap[lifecycleOwner]?.onWifiStateChanged(false)
                            }
                        }
                    }
                    WifiManager.WIFI_STATE_ENABLED -> {//wifi已开启
                        if (lifecycleStateCallbackMap.isNotEmpty()) {
                            for (lifecycleOwner in lifecycleStateCallbackMap.keys) {
                                lifecycleStateCallbackMap[lifecycleOwner]?.onWifiStateChanged(true)
                            }
                        }
                    }
                }
            }
        }
    }

    var lastLostTime = 0L
        private set

    /**
     * The owner starts as not visible. LifecycleRegistry replays events up to its current state
     * when an observer is added, so an owner that is already started gets ON_START at once and
     * becomes visible.
     */
    fun addWifiStateListener(lifecycleOwner: LifecycleOwner, listener: WifiStateListener) {
        lifecycleVisibleMap[lifecycleOwner] = false
        lifecycleStateCallbackMap[lifecycleOwner] = listener
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer is removed first, but the when below still runs for this
                    // ON_DESTROY and clears the owner's entries.
                    source.lifecycle.removeObserver(this)
                }
                when (event) {
                    Lifecycle.Event.ON_START -> {
                        lifecycleVisibleMap[lifecycleOwner] = true
                    }
                    Lifecycle.Event.ON_STOP -> {
                        lifecycleVisibleMap[lifecycleOwner] = false
                    }
                    Lifecycle.Event.ON_DESTROY -> {
                        lifecycleVisibleMap.remove(lifecycleOwner)
                        lifecycleStateCallbackMap.remove(lifecycleOwner)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Only a context that is a LifecycleOwner is registered; any other context is ignored without
     * error. Each owner holds one block, so a second call replaces the first. The block is removed
     * on that owner's ON_DESTROY.
     */
    fun addWifiRssiListener(context: Context, block: (Int) -> Unit) {
        if (context is LifecycleOwner) {
            lifecycleRssiCallbackMap[context] = block
            context.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                    }
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            lifecycleRssiCallbackMap.remove(context)
                        }
                        else -> {}
                    }
                }
            })
            // Delivers the last known reading at once if there is one, so a new block need not
            // wait for the next change; every other registered block is called again too.
            notifyRssiListeners()
        }
    }

    @SuppressLint("MissingPermission")
    private fun registerWifiCallback() {
        connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI) // for only wifi
                .build(),
            defaultNetworkCallback
        )
    }

    /**
     * 注册wifi广播器
     */
    private fun registerWifiReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION)
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        appContext?.registerReceiver(wifiReceiver, intentFilter)
    }

    private val wifiReceiver = WifiReceiver()

    /**
     * Runs on the main thread after onLost and calls onWifiRefresh for each owner with that
     * owner's visibility flag.
     */
    private val refreshRunnable = Runnable {
        if (lifecycleStateCallbackMap.isNotEmpty()) {
            for (lifecycleOwner in lifecycleStateCallbackMap.keys) {
                val wifiStateListener = lifecycleStateCallbackMap[lifecycleOwner]
                if (wifiStateListener != null) {
                    val visible = lifecycleVisibleMap[lifecycleOwner] ?: false
                    wifiStateListener.onWifiRefresh(visible)
                }
            }
        }
    }
    private val updateRunnable = Runnable {
        if (lifecycleStateCallbackMap.isNotEmpty()) {
            for (lifecycleOwner in lifecycleStateCallbackMap.keys) {
                val wifiStateListener = lifecycleStateCallbackMap[lifecycleOwner]
                if (wifiStateListener != null) {
                    val visible = lifecycleVisibleMap[lifecycleOwner] ?: false
                    wifiStateListener.onWifiUpdate(visible)
                }
            }
        }
    }

    /**
     * Stops both event sources. The listener maps are kept as they are.
     */
    fun unregisterAll() {
        connectivityManager?.unregisterNetworkCallback(defaultNetworkCallback)
        unregisterWifiReceiver()
    }

    private fun unregisterWifiReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // Catching it here lets unregisterAll run more than once.
            appContext?.unregisterReceiver(wifiReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun init(context: Context) {
        // The application context outlives any activity passed in, so the long-lived receiver and
        // callback do not hold on to that activity.
        appContext = context.applicationContext
        connectivityManager =
            appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        registerWifiCallback()
        registerWifiReceiver()
        // If the caller is a LifecycleOwner, its destruction removes both registrations. Otherwise
        // they stay until unregisterAll is called.
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                    }
                    when (event) {
                        Lifecycle.Event.ON_DESTROY -> {
                            unregisterAll()
                        }
                        else -> {}
                    }
                }
            })
        }
    }

    private var bindNetwork: Network? = null

    /**
     * Does nothing until a Wi-Fi request's onAvailable has stored bindNetwork. After that it pins
     * the process again to the last stored network, for example after unbindProcessFromNetwork or
     * a switch to cellular.
     */
    fun bindProcessToWifi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (null != bindNetwork) {
                connectivityManager?.bindProcessToNetwork(bindNetwork)
            }
        }
    }

    /**
     * Passing null returns the process to the system default network. Below API 23 the call does
     * nothing.
     */
    fun unbindProcessFromNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager?.bindProcessToNetwork(null)
        }
    }

    /**
     * 请求wifi通道
     */
    fun requestWifiNetwork() {
        try {
            // The first call builds the callback. Later calls unregister that same object so it
            // can be passed to requestNetwork again.
            if (null == networkCallback) {
                networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            println("===============wifi绑定 ${connectivityManager != null}")
                            bindNetwork = network
                            // Once bound, sockets the process opens go over this network even when
                            // another network is the default.
                            connectivityManager?.bindProcessToNetwork(network)
                        }
                        println("===============网络切换到wifi")
                    }
                }
            } else {
                connectivityManager?.unregisterNetworkCallback(networkCallback!!)
            }
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI) // 这里指定 WiFi
                .build()
            if (null != networkCallback) {
                connectivityManager?.requestNetwork(request, networkCallback!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 请求指定传输类型的网络通道并将进程绑定到该通道
     */
    fun changeNetworkType(transportType: Int) {
        try {
            // For cellular, the process is unbound at once, so traffic does not stay pinned to
            // Wi-Fi while the cellular request is pending.
            if (NetworkCapabilities.TRANSPORT_CELLULAR == transportType) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager?.bindProcessToNetwork(null)
                }
            }
            // Releasing the previous request first keeps at most one request from this class
            // active. A failure here is logged, and the new request still goes ahead.
            networkCallback?.let {
                try {
                    connectivityManager?.unregisterNetworkCallback(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Only a Wi-Fi result is stored in bindNetwork, so after a switch to
                        // cellular, bindProcessToWifi can still return to the earlier Wi-Fi
                        // network.
                        if (ConnectivityManager.TYPE_WIFI == transportType) {
                            bindNetwork = network
                            println("===============changeNetWorkBind 网络切换到 bindNetwork = network")
                        }

                        connectivityManager?.bindProcessToNetwork(network)
                        println("===============changeNetWorkBind 网络切换到  $transportType")
                    }
                }
            }
            // Example: changeNetworkType(NetworkCapabilities.TRANSPORT_CELLULAR) unbinds the
            // process, drops the old request and asks for cellular. When onAvailable fires, it
            // binds the process to the cellular network, while bindNetwork still holds the last
            // Wi-Fi network.
            val request =
                NetworkRequest.Builder()
                    .addTransportType(transportType)
                    .build()
            networkCallback?.let { connectivityManager?.requestNetwork(request, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like changeNetworkType but suspends the caller. It returns true once the network is
     * available, or false after 2000 ms on the main handler. The request also requires the
     * internet, trusted and not-restricted capabilities. It stays registered after either result,
     * so a later onAvailable still binds the process.
     */
    suspend fun awaitWifiNetwork(transportType: Int): Boolean {
        val deferred = CompletableDeferred<Boolean>()
        if (transportType == NetworkCapabilities.TRANSPORT_CELLULAR && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager?.bindProcessToNetwork(null)
        }
        // 超时未拿到网络则返回 false
        mainHandler.postDelayed({
            // Whichever comes first, the timeout or onAvailable, decides the result. The later
            // complete call changes nothing.
            if (deferred.isActive) {
                deferred.complete(false)
            }
        }, 2000)
        try {
            networkCallback?.let {
                try {
                    connectivityManager?.unregisterNetworkCallback(it)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ConnectivityManager.TYPE_WIFI == transportType) {
                            bindNetwork = network
                            println("===============changeNetWorkBind2 网络切换到 bindNetwork = network")
                        }

                        connectivityManager?.bindProcessToNetwork(network)
                        println("===============changeNetWorkBind2 网络切换到  $transportType")
                        // Repeated onAvailable calls reach this line again but have no effect once
                        // the deferred is done.
                        deferred.complete(true)
                    } else {
                        // Below API 23 nothing is bound, yet availability still counts as success.
                        deferred.complete(true)
                    }
                }
            }
            val request =
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(transportType)
                    .build()
            networkCallback?.let { connectivityManager?.requestNetwork(request, it) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If building or sending the request throws, only the timeout can complete the deferred,
        // so the call returns false after about 2000 ms.
        return deferred.await()
    }
}
