/*
 * Talks to a camera over HTTP: it builds CGI requests against the device IP and turns replies into
 * key/value maps, media lists or menu items. Most calls go through asyncExecuteCommand, which
 * posts to the cgi-bin hisnet base and parses the reply with the shared HiSiCgiResponseConverter.
 * The property getters and setters, recording, date and delete calls are thin wrappers over it. A
 * second base under app/ is reached through asyncExecuteCommandSv, and media listings use a
 * converter that knows the host. Each request method catches exceptions and returns a default
 * result, so failures show only in the result code or data.
 */
package com.quatenor.ascy.cmd.hisics

import android.annotation.SuppressLint

import app.camera.CommandResult
import app.camera2.MenuItem
import app.camera2.MenuItemListConverter
import app.camera2.MsProtocol

import com.quatenor.ascy.cmd.case_.Media

import app.camera.Protocol
import app.http.HttpClient

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The ip default is read from CameraAddress once, at construction; every URL below is derived from
 * it then and does not follow later changes.
 */
class HiSiProtocol(override val ip: String = app.camera.CameraAddress.ip): Protocol() {
    private val httpProtocol = HttpClient(true)
    private val host = "http://$ip"
    private val baseUrl = "$host/cgi-bin/hisnet/"
    private val SvUrl = "$host/app/"

    private val converter = HiSiCgiResponseConverter()
    /**
     * Created on the first media listing, with no synchronization, and reused for all later
     * listings.
     */
    private val mediaConverter by lazy(LazyThreadSafetyMode.NONE) { HiSiMediaFilesConverter(host) }


    override fun release() {
        httpProtocol.close()
    }

    /**
     * Case-sensitive: "Imageres" becomes "Camera.Menu.ImageRes", "Foo" becomes "Camera.Menu.Foo",
     * and "Camera.Menu.X" is returned unchanged.
     */
    fun formatMenuKey(key: String): String = if (key.startsWith("Camera.Menu."))  key else "Camera.Menu.${key.run {
        when(this) {
            "Imageres" -> "ImageRes"
            "Videores" -> "VideoRes"
            else -> this
        }
    }}"

    // Full URLs lose the host prefix, plain paths get their separators replaced by '&'
    private fun formatDelPath(path: String) = if (path.startsWith("http")) path.replace("$host/", "") else path.replace("/", "&")

    /**
     * On a failed request the map comes from the default Reply built in asyncExecuteCommand's
     * catch.
     */
    suspend fun SdCard(): Map<String, String>{
        var result = asyncExecuteCommand("getsdstatus.cgi?")
        println("==========getgetSdCard  " +result.data.map)
        return result.data.map
    }
    /**
     * Blocking variant: executeCommand("del", "property=a&b") sends "action=del&property=a&b";
     * with no query parts only "action=del" is sent.
     */
    private fun executeCommand(action: String, vararg query: String): CommandResult<MsProtocol.Reply> = try {
        httpProtocol.execute(baseUrl, if (query.isEmpty()) "action=$action" else "action=$action&${query.joinToString("&")}", converter)
    } catch (e: Exception) {
        e.printStackTrace()
        CommandResult(data = MsProtocol.Reply())
    }
    /**
     * Appends the query after "&-": asyncExecuteCommand("get", "property=X") requests
     * "get&-property=X", and "setworkmode.cgi?" with "workmode=1" becomes
     * "setworkmode.cgi?&-workmode=1".
     */
    suspend fun asyncExecuteCommand(action: String, query: String = ""): CommandResult<MsProtocol.Reply> = try {
        println("sfighauifyhauif " +query)
        httpProtocol.executeAsync(baseUrl, if (query.isEmpty()) action else "$action&-$query", converter).await()
    } catch (e: Exception) {
        e.printStackTrace()
        CommandResult(data = MsProtocol.Reply())
    }
    /**
     * The same request as asyncExecuteCommand, with the reply handed back as raw text (the view
     * models parse its `var name="value";` lines). Code 0 only when the converter accepts the reply.
     */
    suspend fun asyncExecuteCommandRaw(action: String, query: String = ""): CommandResult<String> = try {
        val raw = httpProtocol.executeAsync(baseUrl, if (query.isEmpty()) action else "$action&-$query", HttpClient.RawConverter).await()
        // The raw text is run through the shared converter only to judge success; both the
        // transport result and the converter's isOk must hold for code 0.
        CommandResult(if (raw.isSuccess && converter.onConvert(raw.data).isOk) 0 else -1, data = raw.data)
    } catch (e: Exception) {
        e.printStackTrace()
        CommandResult(data = "")
    }
    /**
     * Query parts follow a "?"; an empty array, as getappInfoSv passes, leaves the request as
     * "action?".
     */
    private suspend fun asyncExecuteCommandSv(action: String, query: Array<String>): CommandResult<MsProtocol.Reply> = try {
        httpProtocol.executeAsync(SvUrl, "$action?${query.joinToString("&")}", converter).await()
    } catch (e: Exception) {
        e.printStackTrace()
        CommandResult(data = MsProtocol.Reply())
    }


    suspend fun getVersion() = asyncExecuteCommand("getdeviceattr.cgi?").data.getValue("mode")


    suspend fun getWifiName() = getParameterValue("Net.WIFI_AP.SSID").data.getValue("Net.WIFI_AP.SSID")
    suspend fun getWifiPws() = getParameterValue("Net.WIFI_AP.CryptoKey").data.getValue("Net.WIFI_AP.CryptoKey")
    /**
     * Returns an empty string when the request fails, whereas getWifiName and getWifiPws read the
     * default reply as is.
     */
    suspend fun getWorkMode() =  getParameterValue("Camera.Menu.UIMode").run {
        if (isSuccess) data.getValue("Camera.Menu.UIMode") else ""
    }

    /**
     * Asks for the whole Net.WIFI_AP group first; each field that comes back empty triggers its
     * own single-key request, so up to three requests are made.
     */
    suspend fun getWifiInfo(): Pair<String, String> {
        val wifiInfo = getParameterValue("Net.WIFI_AP.*")
        val wifiName = wifiInfo.data.getValue("Net.WIFI_AP.SSID").run { this.ifEmpty { getWifiName() } }
        val wifiPwd = wifiInfo.data.getValue("Net.WIFI_AP.CryptoKey").run { this.ifEmpty { getWifiPws() } }
        return Pair(wifiName, wifiPwd)
    }

    override suspend fun setWifiName(name: String) = setParameterValue("Net.WIFI_AP.SSID", name)
    override suspend fun setWifiPassword(pws: String) = setParameterValue("Net.WIFI_AP.CryptoKey", pws)
    suspend fun setWorkMode(mode: String) = asyncExecuteCommand("setworkmode.cgi?", "workmode=$mode")

    suspend fun getMenuValues() = getParameterValue("Camera.Menu.*").data.map
     /**
      * Yields -1 when the key is missing or its value is not a whole number.
      */
     suspend  fun getRecordingTime() =  getParameterValue("CurDuration").data.let{
        println("==========getRecordingTime  " +it.map)
        it.getValue("CurDuration").toIntOrNull() ?: -1
    }
    suspend fun getPreviewParamStatus() = asyncExecuteCommand("getcamchnl.cgi?", "camid=0")
    override suspend fun getParameterValue(name: String) = asyncExecuteCommand("get", "property=$name")
    suspend fun getSdcardInfo(): Pair<String, String> {
        val info = getParameterValue("Camera.Menu.CardInfo.*")
        return Pair(info.data.getValue("Camera.Menu.CardInfo.LifeTimeTotal"), info.data.getValue("Camera.Menu.CardInfo.RemainLifeTime"))
    }
    suspend fun getSdCard(): Map<String, String>{
        var result = getParameterValue("Camera.Capture.*")
        println("==========getgetSdCard  " +result.data.map)
        return result.data.map
    }

    override suspend fun setParameterValue(name: String, value: String) = asyncExecuteCommand("set", "property=$name")
    suspend fun getParameterValueSv(name: String) = asyncExecuteCommandSv("getparamvalue", arrayOf("param=$name"))
    suspend fun setParameterValueSv(name: String, value: String) = asyncExecuteCommandSv("setparamvalue", arrayOf("param=$name", "value=$value"))

    /**
     * Code 0 only when the reply reports ok; the flag is true only for the exact text "Recording".
     */
    suspend fun isRecordingSV(): CommandResult<Boolean> = getParameterValue("Camera.Preview.MJPEG.status.*").data.let {
        CommandResult(if (it.isOk) 0 else -1, data = it.getValue("Camera.Preview.MJPEG.status.record") == "Recording")
    }

    /**
     * A failed request counts as not recording.
     */
    suspend fun isRecording() = getParameterValue("Camera.Preview.MJPEG.status.record").run { if (isSuccess) isRecording(data.map) else false }
    /**
     * A missing SD0 entry and "NO_CARD" both mean no card; any other value counts as present.
     */
    fun hasSdcard(map: Map<String, String>): Boolean = when (map["Camera.Menu.SD0"]) { null -> false; "NO_CARD" -> false; else -> true }
    fun getWorkMode(map: Map<String, String>): String = map["Camera.Preview.MJPEG.status.mode"] ?:""
    /**
     * Accepts "Recording" exactly or "ON" in any case; a missing key gives false.
     */
    fun isRecording(map: Map<String, String>): Boolean = map["Camera.Preview.MJPEG.status.record"].let { if (it == null) false else (it == "Recording" || "ON".equals(it, true)) }


    override suspend fun capture() = asyncExecuteCommand("workmodecmd?", "cmd=start")
    suspend fun lock() = setParameterValue("Video", "lock")
    suspend fun record() = setParameterValue("Video", "record")
    suspend fun record(work: Boolean): CommandResult<MsProtocol.Reply> {
        if (work){
            return  asyncExecuteCommand(  "workmodecmd?", "cmd=start")
        } else {
            return  asyncExecuteCommand(  "workmodecmd?", "cmd=stop")
        }
    }
    /**
     * Returns false without sending anything when the camera does not report recording; otherwise
     * the result of record() decides.
     */
    suspend fun stopRecording(): Boolean {
        if (!isRecording()) return false
        return record().isSuccess
    }

    suspend fun playback(on: Boolean) = setParameterValue( "Playback", if (on) "enter" else "exit")
    suspend fun shutdown() = setParameterValue( "Camera.System.Power", "Off")
    suspend fun reset() = setParameterValue("FactoryReset", "FactoryReset").isSuccess
    suspend fun format() = setParameterValue("SD0", "format").isSuccess
    suspend fun resetNetwork() = setParameterValue("Net", "reset")
    @SuppressLint("SimpleDateFormat")
    suspend fun setDate(date: Date? = null) = asyncExecuteCommand("setsystime.cgi?", "time=${SimpleDateFormat("yyyyMMddHHmmss").format(date ?: Date())}")
    /**
     * The camera property and its value travel together in one query string after "&-".
     */
    override suspend fun switchCamera(id: String) = asyncExecuteCommand(  "setcamid", "property=Camera.Preview.Source.1.Camid&value=$id")


    /**
     * Reads cammenu.xml from the device root rather than the CGI base and keys the items by id;
     * with duplicate ids associateBy keeps the last one, and any failure yields an empty map.
     */
    suspend fun getMenuList(): Map<String,MenuItem> {
        var menusMap:Map<String, MenuItem>
        try {
            val reply = httpProtocol.executeAsync("http://$ip/cammenu.xml",null, MenuItemListConverter()).await()
            menusMap = reply.data.associateBy { it.id }
        }catch (e:Exception){
            e.printStackTrace()
            return emptyMap()
        }
        return menusMap
    }

    override suspend fun getLiveStreamId(): String = getPreviewParamStatus().data.getValue("Camera.Preview.RTSP.av")
    override fun getLiveStreamUrl(id: String) = "rtsp://$ip:554/livestream/$id"

    /**
     * The same key is used both to request the value and to read it from the reply.
     */
    override suspend fun getResolution(video: Boolean): String = (if (video) "Camera.Menu.VideoRes" else "Camera.Menu.ImageRes").let { getParameterValue(it).data.getValue(it) }

    /**
     * rear switches the action to reardir; backward is sent with an empty value.
     */
    suspend fun getMediaFiles(directoryName: String, rear: Boolean = false, from: Int = 0, count: Int = 20): CommandResult<List<Media>> = try {
        httpProtocol.executeAsync(baseUrl, "action=${if (rear) "reardir" else "dir"}&property=${directoryName}&format=all&from=${from}&count=${count}&backward=", mediaConverter).await()
    } catch (e: Exception) {
        e.printStackTrace()
        CommandResult(data = listOf())
    }
    /**
     * The directory is chosen in order: emr gives Event, else video gives DCIM, else Photo; emr
     * overrides video.
     */
    suspend fun getMediaFiles(video: Boolean, from: Int = 0, count: Int = 100, rear: Boolean = false , emr: Boolean = false): CommandResult<List<Media>> = try {
       httpProtocol.executeAsync(baseUrl, "action=${if (rear) "reardir" else "dir"}&property=${if (emr) "Event" else if (video) "DCIM" else "Photo"}&format=all&from=${from}&count=${count}&backward=", mediaConverter).await()
    } catch (e: Exception) {
        e.printStackTrace()
        CommandResult(data = listOf())
    }



    suspend fun getappInfoSv(info :String): CommandResult<MsProtocol.Reply> {
        return asyncExecuteCommandSv(info, arrayOf())
    }



    override suspend fun deleteFile(path:String): CommandResult<MsProtocol.Reply> {
        println("ashfuiasfhusi " +path)
        return asyncExecuteCommand( "deletefile.cgi?", "name=${formatDelPath(path)}")
    }

    /**
     * Blocking, and uses the "del" action with the same path formatting as deleteFile.
     */
    fun deleteFileSync(path:String): CommandResult<MsProtocol.Reply>  = executeCommand( "del", "property=${formatDelPath(path)}")



    /**
     * count is the end index, not a length: from 0 with the default gives -start=0 and -end=19;
     * mediaType 1 lists PHOTO, any other value lists VIDEO.
     */
    suspend fun getMediaFiles(from: Int = 0, count: Int = from + 19, mediaType: Int): CommandResult<List<Media>> = try {
        var path = "getdirfilelist.cgi?&-dir="+ (if(mediaType == 1) "PHOTO" else "VIDEO")+"&-start="+from+"&-end="+count
        httpProtocol.executeAsync(baseUrl, path , mediaConverter).await()
    } catch (e: Exception) {
        e.printStackTrace()
        CommandResult(data = listOf())
    }


}
