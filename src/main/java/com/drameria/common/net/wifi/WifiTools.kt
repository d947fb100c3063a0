/*
 * Wraps WifiManager and ConnectivityManager in one process-wide object for scanning, reading the
 * current connection and joining a given network. init must run first, since the other methods
 * read the lateinit context and wifiManager. Scanning runs as a loop: startScanWithCallback
 * installs a single callback and receiver, startScan reschedules itself on the main-thread
 * handler, and stopScan ends both. Joining uses saved WifiConfiguration entries in connectBySO,
 * and in connectWithTag below API 29, or WifiNetworkSpecifier requests from API 29. Most specifier
 * requests go through one of two shared NetworkCallback objects that send results to every caller
 * stored by tag, while connectByP2P uses its own ConnectCallback.
 */
package com.drameria.common.net.wifi

import wifi.ConnectStateListener
import wifi.WifiCipherType
import wifi.WifiCipherType.WIFI_CIPHER_NO_PASS
import wifi.WifiCipherType.WIFI_CIPHER_WEP
import wifi.WifiCipherType.WIFI_CIPHER_WPA

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.annotation.RequiresApi

import java.util.HashMap

@SuppressLint("MissingPermission")
class WifiTools {
    /**
     * Set only by init; reading this or context before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wifiManager: WifiManager
    private lateinit var context: Context
    /**
     * Bound to the main looper, so scanRunnable and the rescans it starts run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Ensures wifiScanReceiver is registered only once, and is checked again before scan results
     * are forwarded.
     */
    private var receiverRegistered = false
    /**
     * Only one scan consumer at a time: each startScanWithCallback replaces it, and stopScan
     * resets it to a no-op.
     */
    private var scanCallback: (List<ScanResult>) -> Unit = {}
    /**
     * Listeners for the specifier path, keyed by tag; a repeated tag replaces its listener.
     * Entries stay until that tag is reused, because removeCallbacks and clearCallbacks touch only
     * the two P2P maps.
     */
    private var listenerMap: HashMap<String, ConnectStateListener> = HashMap<String, ConnectStateListener>()

    // 扫描未完成或失败时重新发起扫描
    private val scanRunnable = Runnable {
        startScan()
    }

    companion object {
        const val TAG = "wifi操作"

        /**
         * Lazy singleton created once under a lock; it still needs init before use.
         */
        val instance: WifiTools by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WifiTools() }
    }

    fun init(context: Context) {
        this.context = context
        // The service is taken from the application context, whatever kind of context was passed
        // in.
        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun intToIp(ip: Int): String {
        return (ip and 0xFF).toString() + "." +
                (ip shr 8 and 0xFF) + "." +
                (ip shr 16 and 0xFF) + "." +
                (ip shr 24 and 0xFF)
    }

    /**
     * 开启WIFI
     */
    fun enableWifi() {
        // The toggle is only attempted below API 29; on newer versions nothing is called and the
        // Wi-Fi state is left as it is.
        if (!wifiManager.isWifiEnabled && Build.VERSION.SDK_INT < 29) {
            wifiManager.isWifiEnabled = true
        }
    }

    /**
     * Drops both P2P callbacks for tag, and does nothing for an unknown tag. The shared
     * p2pCallback stays registered.
     */
    fun removeCallbacks(tag: String){
        if (connectByP2PCallBackMap.containsKey(tag)){
            connectByP2PCallBackMap.remove(tag)
        }
        if(connectByP2PCallLostBackMap.containsKey(tag)){
            connectByP2PCallLostBackMap.remove(tag)
        }
    }

    /**
     * If the scan request is accepted, any pending retry is cancelled and, unless isWifiOff, a new
     * one is posted 6000 ms later, so scanning repeats until stopScan. If it is refused, a retry
     * is posted 3000 ms later. scanRunnable always calls this with isWifiOff false, so even a
     * first call with true keeps looping once a retry has run.
     */
    fun startScan(isWifiOff: Boolean = false) {
        if (wifiManager.startScan()) {
            handler.removeCallbacks(scanRunnable)
            if (!isWifiOff) {
                handler.postDelayed(scanRunnable, 6000)
            }
        } else {
            handler.postDelayed(scanRunnable, 3000)
        }
    }

    /**
     * The receiver is registered once and stays until stopScan; later calls only swap the callback
     * and start another scan.
     */
    fun startScanWithCallback(isWifiOff: Boolean = false, callBack: (List<ScanResult>) -> Unit) {
        scanCallback = callBack
        if (receiverRegistered.not()) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
            context.registerReceiver(wifiScanReceiver, intentFilter)
            receiverRegistered = true
        }
        startScan(isWifiOff)
    }

    /**
     * Tears down in order: receiver, flag, callback, pending retry. If unregisterReceiver throws,
     * the catch skips the later resets.
     */
    fun stopScan() {
        try {
            if (receiverRegistered) {
                context.unregisterReceiver(wifiScanReceiver)
            }
            receiverRegistered = false
            scanCallback = {}
            handler.removeCallbacks(scanRunnable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads wifiManager.scanResults on every scan broadcast, including scans this class did not
     * start, and forwards them only while receiverRegistered is true.
     */
    private val wifiScanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val results = wifiManager.scanResults
            Log.d(TAG, "Wifi扫描完成$results")
            if (receiverRegistered) {
                Log.d(TAG, "Wifi扫描完成 返回结果")
                scanCallback(results)
            }
        }
    }

    @SuppressLint("HardwareIds")
    fun getMacAddress(): String? {
        val info = wifiManager.connectionInfo
        Log.d("123->", "wifi=" + info.ssid)
        return info.macAddress
    }


    @SuppressLint("HardwareIds")
    fun getBssid(): String? {
        val info = wifiManager.connectionInfo
        Log.d("123->", "wifi=" + info.bssid)
        return info.bssid
    }

    /**
     * Returns the networkId of the current connection, or -1 if reading it throws.
     */
    fun getConnectedNetworkId(): Int {
        val info = wifiManager.connectionInfo
        Log.d("123->", "wifi=" + info.networkId)
        return try {
            info.networkId
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }

    /**
     * When the reported SSID is empty or contains "unknown", it is looked up among saved networks
     * by networkId. The last saved entry with that id wins, and with no match the result is empty.
     * Quote characters are removed, so a quoted SSID comes back bare.
     */
    fun getConnectedSsid(): String {
        val info = wifiManager.connectionInfo
        Log.d("123->", "wifiName=" + info.ssid)
        var name = info.ssid
        if (name.isEmpty() || name.contains("unknown")) {
            val networkId = info.networkId
            val configurations = wifiManager.configuredNetworks
            name = ""
            configurations.forEach {
                if (it.networkId == networkId) {
                    name = it.SSID
                }
            }
        }
        Log.d("123->", "wifiName=$name")
        return name.replace("\"", "")
            .replace("\"", "")
    }

    /**
     * Releases specifierCallback's request. If that throws, for example because the callback is
     * not registered, the suggestion for the currently connected SSID is removed through
     * disconnectBySug instead.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun unregisterSpecifierCallback(){
        try{
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(specifierCallback)
        }catch (e :Exception){
            e.printStackTrace()
            this.disconnectBySug(getConnectedSsid(), "12345678")

        }

    }

    /**
     * Does the same as unregisterSpecifierCallback, but for p2pCallback.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun unregisterP2pCallback(){
        try{
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(p2pCallback)
        }catch (e :Exception){
            e.printStackTrace()
            this.disconnectBySug(getConnectedSsid(), "12345678")

        }

    }

    /**
     * Empties both P2P callback maps; listenerMap and any registered network request are left as
     * they are.
     */
    fun clearCallbacks() {
        connectByP2PCallLostBackMap.clear()
        connectByP2PCallBackMap.clear()
    }

    fun getGatewayIp(): String? {
        if (wifiManager.isWifiEnabled) {
            val dhcpInfo = wifiManager.dhcpInfo
            var ip: Int = dhcpInfo.serverAddress
            ip = if (ip == 0) {
                dhcpInfo.gateway
            } else {
                ip
            }
            return intToIp(ip).trim()
        } else {
            return null
        }
    }

    /**
     * Success callbacks for p2pCallback, keyed by tag; every entry is called on each onAvailable
     * or onUnavailable.
     */
    private val connectByP2PCallBackMap: HashMap<String, (Boolean) -> Unit> = HashMap()
    /**
     * Lost callbacks for p2pCallback, keyed by tag; all of them are called on onLost.
     */
    private val connectByP2PCallLostBackMap: HashMap<String, () -> Unit> = HashMap()

    /**
     * Returns the WifiManager set by init, and throws if init has not run.
     */
    fun requireWifiManager(): WifiManager {
        return wifiManager
    }

    /**
     * The callbacks are stored under tag before the request, so they are in place when p2pCallback
     * fires. A callback that is still registered cannot be passed to requestNetwork again, so the
     * shared p2pCallback's earlier request (pending, connected or declined) is released first.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectByP2PWithLostCallback(
        ssid: String,
        password: String,
        tag: String = "",
        callBack: (Boolean) -> Unit,
        callLostBack: () -> Unit
    ) {
        this.connectByP2PCallBackMap[tag] = callBack
        this.connectByP2PCallLostBackMap[tag] = callLostBack
        val specifier = WifiNetworkSpecifier.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password) // 配置用户手机接入设备WiFi的密码
            .build()
        // Asks for a trusted Wi-Fi network that matches the specifier. Removing
        // NET_CAPABILITY_INTERNET lets an access point without internet access satisfy the
        // request.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier) // 配置连接设备soft-ap的TSID.PSK
            .build()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            cm.unregisterNetworkCallback(p2pCallback)
        } catch (e: Exception) {
            // Not registered yet.
        }
        // Results arrive later on p2pCallback, which calls every tag in both maps, not just this
        // one.
        cm.requestNetwork(request, p2pCallback)
    }

    /**
     * Results reach every listener in listenerMap through the shared specifierCallback, not only
     * the one for tag. Its earlier request (pending, connected or declined) is released first, since
     * a callback that is still registered cannot be passed to requestNetwork again.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectBySpecifier(ssid: String, password: String,tag :String = "", listener: ConnectStateListener){
        // Stored before the request, so the listener is in place when specifierCallback fires.
        listenerMap[tag] = listener
        val specifier = WifiNetworkSpecifier.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password) // 配置用户手机接入设备WiFi的密码
            .build()
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier) // 配置连接设备soft-ap的TSID.PSK
            .build()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            cm.unregisterNetworkCallback(specifierCallback)
        } catch (e: Exception) {
            // Not registered yet.
        }
        cm.requestNetwork(request, specifierCallback)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectByP2P(
        ssid: String,
        password: String,
        callBack: (Boolean) -> Unit
    ){
        val specifier = WifiNetworkSpecifier.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password) // 配置用户手机接入设备WiFi的密码
            .build()
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier) // 配置连接设备soft-ap的TSID.PSK
            .build()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Each call registers a fresh ConnectCallback, so results go only to this callBack and no
        // earlier request has to be released first.
        cm.requestNetwork(request,ConnectCallback(callBack))
    }

    /**
     * 连接某个给定 SSID 的设备 Wi-Fi。
     * 优选根据config连接，如果配置没有，则新增配置连接
     * @param ssid 纯SSID名称，不要输入双引号包裹的带特殊格式字符串
     * @param password wifi密码
     */
    fun connectBySO(ssid: String, password: String, callBack: (Boolean) -> Unit){
        // singleOrNull gives null for zero or for several saved networks with this unquoted SSID,
        // so duplicates also take the add-new branch.
        val config = wifiManager.configuredNetworks.singleOrNull {
            it.SSID.replace("\"","") == ssid
        }
        if (config != null){
            // createWifiConfig also removes a saved entry with the quoted SSID, and the config it
            // returns keeps WifiConfiguration's default networkId.
            var newConfig = createWifiConfig(ssid,password,WIFI_CIPHER_WPA)
            var newID = wifiManager.updateNetwork(newConfig)
            System.out.println("123->  connectByConfig newID="+newID)

            var r = false
            // Enables the updated entry if updateNetwork returned an id, otherwise the saved entry
            // found above. The true argument tells WifiManager to disable other networks and try
            // this one.
            r = if (newID != -1){
                wifiManager.enableNetwork(newID,true)
            }else{
                wifiManager.enableNetwork(config.networkId,true)
            }
            System.out.println("123->  connectByConfig r="+r)
            // As a last try, the saved entry is removed and a fresh config is added and enabled;
            // callBack receives the result of whichever attempt ran last.
            if (!r){
                wifiManager.removeNetwork(config.networkId)
                newConfig = createWifiConfig(ssid,password,WIFI_CIPHER_WPA)
                newID = wifiManager.addNetwork(newConfig)
                r = wifiManager.enableNetwork(newID,true)
                System.out.println("123->  connectByConfig  removeNetwork createWifiConfig r="+r)
                callBack(r)
            }else{
                callBack(r)
            }
        }else{
            System.out.println("123->  config=null")
            // With no single saved match, a new WPA config is added and enabled, and its result
            // goes straight to callBack.
            val newConfig = createWifiConfig(ssid,password,WIFI_CIPHER_WPA)
            val newID = wifiManager.addNetwork(newConfig)
            val r = wifiManager.enableNetwork(newID,true)
            System.out.println("123->  connectByConfig createWifiConfig  r="+r)
            callBack(r)
        }
    }


    /**
     * 创建配置信息
     */
    fun createWifiConfig(ssid: String, password: String, type: WifiCipherType): WifiConfiguration {
        // The SSID is stored wrapped in quotes, as WifiConfiguration expects for a plain name, so
        // Lab becomes "Lab". Only one exact quoted match is removed below; with none or with
        // several, the saved networks stay.
        val config = WifiConfiguration()
        config.allowedAuthAlgorithms.clear()
        config.allowedGroupCiphers.clear()
        config.allowedKeyManagement.clear()
        config.allowedPairwiseCiphers.clear()
        config.allowedProtocols.clear()
        config.SSID = "\"" + ssid + "\""
        //配置wifi之前先移除该ssid之前的配置
        val configuredNetworks = wifiManager.configuredNetworks
        val singleOrNullWifiConfig = configuredNetworks.singleOrNull {
            it.SSID == "\"" + ssid + "\""
        }
        if (singleOrNullWifiConfig != null) {
            //移除wifi
            wifiManager.removeNetwork(singleOrNullWifiConfig.networkId)
            //保存配置
            wifiManager.saveConfiguration()
        }
        // NO_PASS allows no key management. A type that matches none of the three branches leaves
        // every bit set cleared.
        if (type == WIFI_CIPHER_NO_PASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        } else if (type == WIFI_CIPHER_WEP) {
            // WEP: the quoted password goes into key slot 0, which is also the transmit key, and
            // both open and shared-key authentication are allowed. hiddenSSID makes the network be
            // probed for by name.
            config.hiddenSSID = true
            config.wepKeys[0] = "\"" + password + "\""
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            config.wepTxKeyIndex = 0
        } else if (type == WIFI_CIPHER_WPA) {
            // WPA: the password is quoted as a passphrase, and both TKIP and CCMP are allowed for
            // group and pairwise ciphers, so an access point using either cipher can match.
            config.preSharedKey = "\"" + password + "\""
            config.hiddenSSID = true
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)

            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)

            config.status = WifiConfiguration.Status.ENABLED

        }
        return config

    }

    /**
     * Shared by every connectBySpecifier request; each event goes to all listeners in listenerMap,
     * whichever tag started the request.
     */
    private val specifierCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            System.out.println("123-> connectByP2P  onAvailable")
            listenerMap.keys.forEach {
                listenerMap[it]?.onResult(true)
            }
        }

        override fun onUnavailable() {
            System.out.println("123-> connectByP2P  onUnavailable")
            listenerMap.keys.forEach {
                listenerMap[it]?.onResult( false)
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            val trusted = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            val wifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            System.out.println("123-> connectByP2P  onCapabilitiesChanged  r1=${trusted}  r2=${wifi}")

        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            System.out.println("123-> connectByP2P  maxMsToLive=${maxMsToLive} ")

        }

        override fun onLost(network: Network) {
            System.out.println("123-> connectByP2P  onLost")
            // The request is released before listeners hear onLost. The SDK check meets the API 29
            // requirement of unregisterSpecifierCallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                unregisterSpecifierCallback()
                listenerMap.keys.forEach {
                    listenerMap[it]?.onLost()
                }
            }
        }

    }

    /**
     * Counterpart of specifierCallback for connectByP2PWithLostCallback; it reports through the
     * two P2P maps instead of listenerMap.
     */
    private val p2pCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            System.out.println("123-> connectByP2P  onAvailable")
            connectByP2PCallBackMap.keys.forEach {
                connectByP2PCallBackMap[it]?.invoke(true)
            }
        }

        override fun onUnavailable() {
            System.out.println("123-> connectByP2P  onUnavailable")
            connectByP2PCallBackMap.keys.forEach {
                connectByP2PCallBackMap[it]?.invoke(false)
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            val trusted = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            val wifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            System.out.println("123-> connectByP2P  onCapabilitiesChanged  r1=${trusted}  r2=${wifi}")

        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            System.out.println("123-> connectByP2P  maxMsToLive=${maxMsToLive} ")

        }

        override fun onLost(network: Network) {
            System.out.println("123-> connectByP2P  onLost")
            // Releases p2pCallback's request first, then calls every lost callback in the map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                unregisterP2pCallback()
                connectByP2PCallLostBackMap.keys.forEach {
                    connectByP2PCallLostBackMap[it]?.invoke()
                }
            }
        }

    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun connectBySug(ssid: String, password: String) {
        // With app interaction required, the system sends the post-connection broadcast only to
        // receivers registered at runtime, which is why a receiver is registered below. Each call
        // registers another one.
        val suggestion = WifiNetworkSuggestion.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password)
            .setIsAppInteractionRequired(true)
            .build()
        val suggestionsList = listOf(suggestion)
        val status = wifiManager.addNetworkSuggestions(suggestionsList)
        Log.d(TAG, "${status}")

        val intentFilter =
            IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (!intent.action
                        .startsWith(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)
                ) {
                    return
                }

            }
        }
        context.registerReceiver(broadcastReceiver, intentFilter)
    }
    @RequiresApi(Build.VERSION_CODES.Q)
    fun disconnectBySug(ssid: String, password: String) {
        val suggestion = WifiNetworkSuggestion.Builder()
            .setSsid(ssid)
            .setWpa2Passphrase(password)
            .setIsAppInteractionRequired(true)
            .build()
        val suggestionsList = listOf(suggestion)
        // Removes the suggestion that matches this SSID and passphrase, and logs the status code
        // WifiManager returns.
        val status = wifiManager.removeNetworkSuggestions(suggestionsList)
        Log.d(TAG, "${status}")

        val intentFilter =
            IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)
        val broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (!intent.action
                        .startsWith(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)
                ) {
                    return
                }

            }
        }
        context.registerReceiver(broadcastReceiver, intentFilter)
    }

    /**
     * 连接某个给定 SSID 的设备 Wi-Fi。
     * 优选根据config连接，如果配置没有，则新增配置连接
     * @param ssid 纯SSID名称，不要输入双引号包裹的带特殊格式字符串
     * @param password wifi密码
     */
    fun connectWithTag(ssid: String, password: String,tag :String = "", listener: ConnectStateListener){
        // Stored first so that the branch below API 29 can look it up by tag; connectBySpecifier
        // stores it again under the same tag.
        listenerMap[tag] = listener
        // Below API 29 this repeats connectBySO's saved-config steps but reports only to the
        // listener for tag. From API 29 it hands off to connectBySpecifier, whose events reach
        // every listener in listenerMap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            val config = wifiManager.configuredNetworks.singleOrNull {
                // The predicate runs for each saved entry, so every saved SSID is logged during
                // the search.
                System.out.println("123-> configuredNetworks item=${it.SSID}")
                it.SSID.replace("\"","") == ssid
            }
            if (config != null){
                System.out.println("123->  config != null ")
                var newConfig = createWifiConfig(ssid,password,WIFI_CIPHER_WPA)
                var newID = wifiManager.updateNetwork(newConfig)
                System.out.println("123->  connectByConfig newID="+newID)

                var r = false
                r = if (newID != -1){
                    wifiManager.enableNetwork(newID,true)
                }else{
                    wifiManager.enableNetwork(config.networkId,true)
                }
                if (!r){
                    wifiManager.removeNetwork(config.networkId)
                    newConfig = createWifiConfig(ssid,password,WIFI_CIPHER_WPA)
                    newID = wifiManager.addNetwork(newConfig)
                    r = wifiManager.enableNetwork(newID,true)
                    listenerMap[tag]?.onResult(r)
                }else{
                    listenerMap[tag]?.onResult(r)
                }
            }else{
                System.out.println("123->  config=null")
                val newConfig = createWifiConfig(ssid,password,WIFI_CIPHER_WPA)
                val newID = wifiManager.addNetwork(newConfig)
                val r = wifiManager.enableNetwork(newID,true)
                listenerMap[tag]?.onResult(r)
            }
        }else{
            connectBySpecifier(ssid,password,tag,listener)
        }

    }

    /**
     * Checks substrings in order, so WEP wins over PSK when both appear. "[WPA2-PSK-CCMP][ESS]"
     * gives WIFI_CIPHER_WPA, while "[ESS]" or a WPS-only string gives WIFI_CIPHER_NO_PASS.
     */
    fun getCipherType(capabilities: String): WifiCipherType {
        return when {
            capabilities.contains("WEP") -> {
                WifiCipherType.WIFI_CIPHER_WEP
            }
            capabilities.contains("PSK") -> {
                WifiCipherType.WIFI_CIPHER_WPA
            }
            capabilities.contains("WPS") -> {
                WifiCipherType.WIFI_CIPHER_NO_PASS
            }
            else -> {
                WifiCipherType.WIFI_CIPHER_NO_PASS
            }
        }
    }


}
