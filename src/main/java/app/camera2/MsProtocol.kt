/*
 * Controls a camera over HTTP at one IP address. Most calls send "action=…&property=…" queries to
 * Config.cgi, and replyConverter turns each reply into a Reply holding a code and a key/value map.
 * The "Sv" variants instead request paths under /app/ and return raw text. Getters wrap
 * getParameterValue (action "get") and setters wrap setParameterValue (action "set"); media
 * listings send "dir" or "reardir" queries parsed by the shared MediaConverter. Every request
 * catches exceptions, prints them and returns a default payload, so failures arrive as an empty
 * Reply, empty text or empty list rather than as a thrown error.
 */
package app.camera2

import android.annotation.SuppressLint
import android.net.Uri
import app.camera.CommandResult
import app.camera.Protocol
import app.http.HttpClient
import com.quatenor.ascy.cmd.case_.Media
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_EVENT_VIDEO
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_PARKING_VIDEO
import com.quatenor.ascy.cmd.case_.Constants.Companion.MEDIA_TYPE_PHOTO
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The ip default is read once, when the object is built, and every URL below is fixed from it at
 * that moment.
 */
class MsProtocol(override val ip: String = app.camera.CameraAddress.ip) : Protocol() {
    /**
     * One client serves both the blocking and the suspending calls and is closed only in
     * release().
     */
    private val client = HttpClient(true)
    private val baseUrl = "http://$ip"
    private val cgiUrl = "$baseUrl/cgi-bin/Config.cgi?"
    private val appUrl = "$baseUrl/app/"
    private val replyConverter = ReplyConverter()

    /**
     * With LazyThreadSafetyMode.NONE, the first access to mediaConverter must not race between threads, or
     * two MediaConverter instances may be built.
     */
    private val lazyMediaConverter = lazy(LazyThreadSafetyMode.NONE) {
        MediaConverter(baseUrl)
    }
    internal val mediaConverter: MediaConverter get() = lazyMediaConverter.value

    /**
     * The defaults, code -1 and an empty map, are what failed requests carry, so isOk is then
     * false and getValue yields "" for any name.
     */
    class Reply(val code: Int = -1, val map: Map<String, String> = emptyMap()) {
        /**
         * A missing name gives "" rather than null, which callers such as getRecordingTime rely on
         * to reach their own fallback.
         */
        fun getValue(name: String): String {
            println("===name:$map")
            return map[name] ?: ""
        }

        val isOk get() = code == 0
    }

    /**
     * Returns the whole reply map for Camera.Menu.SD0, which hasSdcard can then test; on failure
     * the map is empty.
     */
    suspend fun SdCard(): Map<String, String> {
        val reply = getParameterValue("Camera.Menu.SD0")
        println("==========getgetSdCard  ${reply.data.map}")
        return reply.data.map
    }

    /**
     * The action becomes a path under /app/, so ("getparamvalue", ["param=X"]) requests
     * "getparamvalue?param=X". An empty array leaves a trailing "?". The reply is JSON, handed back
     * as raw text for the caller to parse.
     */
    private suspend fun asyncExecuteCommandSv(action: String, query: Array<String>): CommandResult<String> {

        val request = "$action?${query.joinToString("&")}"

        return try {
            client.executeAsync(appUrl, request, HttpClient.RawConverter).await()
        } catch (e: Exception) {
            e.printStackTrace()
            CommandResult(data = "")
        }
    }

    override suspend fun capture() = setParameterValue("Video", "capture")

    /**
     * The path goes through formatDelPath before being sent as action=del; deleteFileSync sends
     * the same command without suspending.
     */
    override suspend fun deleteFile(path: String): CommandResult<Reply> {
        println("32423rfewf=${formatDelPath(path)}")
        return asyncExecuteCommand("del", arrayOf("property=${formatDelPath(path)}"))
    }

    fun deleteFileSync(path: String) = executeCommand("del", "property=${formatDelPath(path)}")

    private suspend fun getProperty(property: String) = asyncExecuteCommand("get", arrayOf("property=$property"))

    fun executeCommand(action: String, vararg query: String): CommandResult<Reply> {

        // For example, ("del", "property=$SD$a.mp4") gives "action=del&property=$SD$a.mp4", while
        // an empty query gives just "action=del" with no trailing "&".
        val fullQuery = if (query.isEmpty()) "action=$action" else "action=$action&${query.joinToString("&")}"

        return try {
            client.execute(cgiUrl, fullQuery, replyConverter)
        } catch (e: Exception) {
            e.printStackTrace()
            CommandResult(data = Reply())
        }
    }

    /**
     * Builds the query exactly like executeCommand but awaits the client's async call; it differs
     * from asyncExecuteCommandSv in endpoint and converter.
     */
    private suspend fun asyncExecuteCommand(action: String, query: Array<String>): CommandResult<Reply> {

        val fullQuery = if (query.isEmpty()) "action=$action" else "action=$action&${query.joinToString("&")}"

        return try {
            client.executeAsync(cgiUrl, fullQuery, replyConverter).await()
        } catch (e: Exception) {
            e.printStackTrace()
            CommandResult(data = Reply())
        }
    }

    /**
     * Only the success flag of the set call is returned, not the Reply.
     */
    suspend fun format() =
        setParameterValue("SD0", "format").isSuccess

    /**
     * An http URL loses the base URL and its slashes become "$", so "<baseUrl>/SD/a.mp4" gives
     * "$SD$a.mp4". A bare path has its slashes turned into "$" too, so "/SD/a.mp4" gives the same.
     */
    fun formatDelPath(path: String): String {

        return if (path.startsWith("http")) {
            path.replace(baseUrl, "")
                .replace("/", "$")
        } else {
            path.replace("/", "$")
        }
    }

    /**
     * "Videores" becomes "Camera.Menu.VideoRes", "Foo" becomes "Camera.Menu.Foo", and a key that
     * already has the prefix is returned unchanged; only the two listed spellings get their case
     * changed.
     */
    fun formatMenuKey(key: String): String {
        var menuKey = key
        if (!menuKey.startsWith("Camera.Menu.")) {
            menuKey = when (key) {
                "Videores" -> "VideoRes"
                "Imageres" -> "ImageRes"
                else -> key
            }

            menuKey = "Camera.Menu.$menuKey"
        }
        return menuKey
    }

    override suspend fun getLiveStreamId(): String {
        val key = "Camera.Preview.RTSP.av"
        return getPreviewParamStatus().data.getValue(key)
    }

    override fun getLiveStreamUrl(id: String): String {
        return "rtsp://$ip/liveRTSP/av$id"
    }

    suspend fun getMediaFiles(
        video: Boolean,
        from: Int = 0,
        count: Int = 100,
        rear: Boolean = false,
        emr: Boolean = false
    ): CommandResult<List<Media>> {
        // emr takes precedence over video, so emr=true lists "Event" even when video is false;
        // otherwise the property is "DCIM" or "Photo". rear switches the action to "reardir", and
        // backward is sent with an empty value.
        val query =
            "action=${if (rear) "reardir" else "dir"}&property=${if (emr) "Event" else if (video) "DCIM" else "Photo"}&format=all&from=$from&count=$count&backward="
        return try {
            client.executeAsync(cgiUrl, query, mediaConverter).await()
        } catch (e: Exception) {
            e.printStackTrace()
            CommandResult(data = emptyList<Media>())
        }
    }

    /**
     * The menu comes from cammenu.xml rather than Config.cgi; if the fetch or parse throws, an
     * empty map is returned.
     */
    suspend fun getMenuList(): Map<String, MenuItem> {
        val url = "http://$ip/cammenu.xml"
        val list = try {
            client.executeAsync(url, null, MenuItemListConverter()).await().data
        } catch (e: Exception) {
            e.printStackTrace()
            return emptyMap()
        }
        val map = try {
            // When two items share an id, associateBy keeps the last one.
            list.associateBy { it.id }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyMap<String, MenuItem>()
        }

        return map
    }

    /**
     * The wildcard returns every Camera.Menu key in a single map.
     */
    suspend fun getMenuValues() = getParameterValue("Camera.Menu.*").data.map

    override suspend fun getParameterValue(name: String): CommandResult<Reply> {
        return asyncExecuteCommand("get", arrayOf("property=$name"))
    }


    suspend fun getParameterValueSv(name: String): CommandResult<String> {
        println()
        return asyncExecuteCommandSv("getparamvalue", arrayOf("param=$name"))
    }

    suspend fun getPreviewParamStatus() = getParameterValue("Camera.Preview.*")

    suspend fun getRecordingTime(): Int {
        val reply = getParameterValue("CurDuration")
        println("==========getRecordingTime  ${reply.data.map}")
        // Gives -1 when the request failed, the key is absent, or the value is not an integer.
        return reply.data.getValue("CurDuration").toIntOrNull() ?: -1
    }

    override suspend fun getResolution(video: Boolean): String {
        val key = if (video) "Camera.Menu.VideoRes" else "Camera.Menu.ImageRes"
        return getParameterValue(key).data.getValue(key)
    }

    suspend fun getSdCard(): Map<String, String> {
        val reply = getParameterValue("Camera.Capture.*")
        println("==========getgetSdCard  ${reply.data.map}")
        return reply.data.map
    }

    /**
     * The first element is LifeTimeTotal and the second RemainLifeTime; each is "" when absent.
     */
    suspend fun getSdcardInfo(): Pair<String, String> {
        val reply = getParameterValue("Camera.Menu.CardInfo.*")
        return reply.data.getValue("Camera.Menu.CardInfo.LifeTimeTotal") to reply.data.getValue("Camera.Menu.CardInfo.RemainLifeTime")
    }

    suspend fun getVersion(): String {
        val key = "Camera.Menu.FWversion"
        val reply = getParameterValue(key)
        return if (reply.isSuccess) reply.data.getValue(key) else ""
    }

    /**
     * Each value that comes back empty triggers its own single-key request, so this may make up to
     * three requests.
     */
    suspend fun getWifiInfo(): Pair<String, String> {
        val reply = getParameterValue("Net.WIFI_AP.*")
        var name = reply.data.getValue("Net.WIFI_AP.SSID")
        if (name.isEmpty()) {
            name = getWifiName()
        }
        var pws = reply.data.getValue("Net.WIFI_AP.CryptoKey")
        if (pws.isEmpty()) {
            pws = getWifiPws()
        }
        return name to pws
    }

    suspend fun getWifiName() =
        getParameterValue("Net.WIFI_AP.SSID").data.getValue("Net.WIFI_AP.SSID")

    suspend fun getWifiPws() =
        getParameterValue("Net.WIFI_AP.CryptoKey").data.getValue("Net.WIFI_AP.CryptoKey")

    suspend fun getWorkMode(): String {
        val key = "Camera.Menu.UIMode"
        val reply = getParameterValue(key)
        return if (reply.isSuccess) {
            reply.data.getValue(key)
        } else {
            ""
        }
    }

    suspend fun getappInfoSv(info: String): CommandResult<String> {
        return asyncExecuteCommandSv(info, arrayOf())
    }

    /**
     * Reads the mode from an already fetched preview status map, unlike the suspending overload,
     * which queries Camera.Menu.UIMode.
     */
    fun getWorkMode(map: Map<String, String>): String {
        return map["Camera.Preview.MJPEG.status.mode"] ?: ""
    }

    fun hasSdcard(map: Map<String, String>): Boolean {
        // A missing key gives false; any value other than exactly "NO_CARD" gives true.
        return (map["Camera.Menu.SD0"] ?: return false) != "NO_CARD"
    }

    suspend fun isRecording(): Boolean {
        val key = "Camera.Preview.MJPEG.status.record"
        val reply = getParameterValue(key)
        return reply.isSuccess && isRecording(reply.data.map)
    }


    /**
     * Fetches the whole status group. The code is 0 only when the Reply code is 0, and only the
     * exact text "Recording" counts, unlike the map overload, which also accepts "ON".
     */
    suspend fun isRecordingSV(): CommandResult<Boolean> {
        val key = "Camera.Preview.MJPEG.status.record"
        val param = getParameterValue("Camera.Preview.MJPEG.status.*")
        val recording = param.data.getValue(key) == "Recording"
        return CommandResult(if (param.data.isOk) 0 else -1, data = recording)

    }

    fun isRecording(map: Map<String, String>): Boolean {
        // "ON" is compared ignoring case, so "on" and "On" also count as recording.
        return (map["Camera.Preview.MJPEG.status.record"] ?: return false).let { it == "Recording" || "ON".equals(it, ignoreCase = true) }
    }

    fun getFirmwareVersion(map: Map<String, String>): String {
        return map["Camera.Menu.FWversion"] ?: ""
    }

    suspend fun lock() = setParameterValue("Video", "lock")

    suspend fun playback(on: Boolean) = setParameterValue("Playback", if (on) "enter" else "exit")

    /**
     * stopRecording sends this same command once isRecording reports true.
     */
    suspend fun record() = setParameterValue("Video", "record")

    override fun release() {
        client.close()
    }

    suspend fun reset() = setParameterValue("FactoryReset", "FactoryReset").isSuccess

    suspend fun resetNetwork() = setParameterValue("Net", "reset")

    @SuppressLint("SimpleDateFormat")
    suspend fun setDate(date: Date? = null): CommandResult<Reply> {
        // The fields are separated by "$" and formatted with SimpleDateFormat's default time zone;
        // a null date means the current time.
        val dateText = SimpleDateFormat("yyyy\$MM\$dd\$HH\$mm\$ss").format(date ?: Date())
        return setParameterValue("TimeSettings", dateText)
    }

    override suspend fun setParameterValue(name: String, value: String): CommandResult<Reply> {
        // Uri.encode leaves "$" intact, so a date text keeps its separators, while a value such as
        // "a b$c" is sent as "a%20b$c".
        return asyncExecuteCommand("set", arrayOf("property=$name", "value=${Uri.encode(value, "$")}"))
    }


    suspend fun setParameterValueSv(name: String, value: String): CommandResult<String> {
        return asyncExecuteCommandSv("setparamvalue", arrayOf("param=$name", "value=${Uri.encode(value, "$")}"))
    }

    override suspend fun setWifiName(name: String) =
        setParameterValue("Net.WIFI_AP.SSID", name)

    override suspend fun setWifiPassword(pws: String) =
        setParameterValue("Net.WIFI_AP.CryptoKey", pws)

    suspend fun setWorkMode(mode: String) =
        setParameterValue("Camera.Menu.UIMode", mode)

    suspend fun shutdown() = setParameterValue("Camera.System.Power", "Off")

    /**
     * When the camera is not recording, nothing is sent and false is returned.
     */
    suspend fun stopRecording(): Boolean {
        if (!isRecording()) return false
        return record().isSuccess
    }

    /**
     * Property and value are packed into one array element, which still yields
     * "action=setcamid&property=Camera.Preview.Source.1.Camid&value=<id>"; the id is not encoded.
     */
    override suspend fun switchCamera(id: String) =
        asyncExecuteCommand("setcamid", arrayOf("property=Camera.Preview.Source.1.Camid&value=$id"))

    /**
     * count defaults relative to from, so from=0 gives 32 and from=64 gives 96. Unknown media
     * types map to "Normal", and this overload always uses "dir".
     */
    suspend fun getMediaFiles(
        from: Int = 0,
        count: Int = from + 32,
        mediaType: Int
    ): CommandResult<List<Media>> {
        val type = when (mediaType) {
            MEDIA_TYPE_PHOTO -> "Photo"

            MEDIA_TYPE_EVENT_VIDEO -> "Event"
            MEDIA_TYPE_PARKING_VIDEO -> "Parking"
            else -> "Normal"
        }
        val query =
            "action=dir&property=${type}&format=all&from=$from&count=$count&backward="
        return try {
            client.executeAsync(cgiUrl, query, mediaConverter).await()
        } catch (e: Exception) {
            e.printStackTrace()
            CommandResult(data = emptyList<Media>())
        }
    }

    suspend fun getMediaFiles(
        directoryName: String,
        rear: Boolean = false,
        from: Int = 0,
        count: Int = 20
    ): CommandResult<List<Media>> {

        // directoryName is inserted as the property without encoding.
        val query =
            "action=${if (rear) "reardir" else "dir"}&property=${directoryName}&format=all&from=$from&count=$count&backward="
        return try {
            client.executeAsync(cgiUrl, query, mediaConverter).await()
        } catch (e: Exception) {
            e.printStackTrace()
            CommandResult(data = emptyList<Media>())
        }
    }
}
