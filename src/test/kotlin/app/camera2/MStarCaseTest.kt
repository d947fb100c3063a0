/*
 * Tests MStarCase against a FakeCamera that serves a temporary directory as its SD card. Each test
 * calls the case, then checks the parsed result and often the raw request line the camera
 * received. JUnit builds a new instance per test, so each test gets a fresh directory, camera and
 * case. tearDown releases the case before it stops and resets the camera. Expected URLs are built
 * from the camera.ip system property.
 */
package app.camera2

import app.camera.CaseEvent
import app.camera.CaseEventObserver
import fakecamera.FakeCamera
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.startCamera
import testutil.stopAndReset
import testutil.waitFor
import java.nio.file.Files
import java.text.SimpleDateFormat

/** MStarCase and its parsers against the stand-in camera. */
@RunWith(RobolectricTestRunner::class)
class MStarCaseTest {
    private val media = Files.createTempDirectory("sd")
    private val cam: FakeCamera = startCamera("mstar", media)
    private val ip = System.getProperty("camera.ip")
    private val case = MStarCase()

    @After
    fun tearDown() {
        case.release()
        cam.stopAndReset()
    }

    @Test
    fun replyParserReadsTheCodeLineOkAndKeyValues() {
        val parser = ReplyConverter()
        val reply = parser.onConvert("0\nOK\nCamera.Menu.SD0=READY\nNet.WIFI_AP.CryptoKey=a=b\n")
        assertTrue(reply.isOk)
        assertEquals(mapOf("Camera.Menu.SD0" to "READY"), reply.map)
        // A 709 reply reads as code -1, while a plain 3 stays 3.
        assertEquals(-1, parser.onConvert("709\n?\n").code)
        assertEquals(3, parser.onConvert("3\nbusy\n").code)
        runBlocking {
            assertEquals("5MIN", case.getAllCurrent().data["Camera.Menu.LoopingVideo"])
            assertTrue(case.setValue("Camera.Menu.LoopingVideo", "10MIN").data)
            assertEquals("10MIN", case.getAllCurrent().data["Camera.Menu.LoopingVideo"])
            assertFalse(case.getParameterValues(listOf("Camera.Menu.NoSuchKey")).isSuccess)
            assertTrue(case.isSdCardReady())
            // Taking the card out on the camera turns the next readiness check false.
            cam.setSdCard(false)
            assertFalse(case.isSdCardReady())
            assertEquals("FAKE-1.0.0", case.connectTo().data.version)
        }
    }

    @Test
    fun appJsonRepliesReadAndSetTheCameraParameters() = runBlocking {
        // Level 15 while charging; the battery info reply reports charge 1 for this.
        cam.setBattery(15, true)
        assertEquals(15, case.getBatteryLevel().data)
        val battery = JSONObject(case.getappInfo("getbatteryinfo").data).getJSONObject("info")
        assertEquals(1, battery.getInt("charge"))
        assertEquals("set success", JSONObject(case.setMainParValue("mic", "0").data).getString("info"))
        assertEquals("0", cam.appParam("mic"))
        assertEquals(0, JSONObject(case.getMainParValue("mic").data).getJSONObject("info").getInt("value"))
        // Reads of a main parameter go to /app/getparamvalue, with the name as param.
        assertEquals("GET /app/getparamvalue?param=mic", cam.requests().last())
    }

    @Test
    fun xmlFileListsSplitVideosAndPhotosWithThumbnailsAndDates() = runBlocking {
        // Fixed modification time, which the list must report as each file's date.
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-01 12:00:00").time
        Files.write(media.resolve("FILE240101-120000F.MP4"), ByteArray(10)).toFile().setLastModified(time)
        Files.write(media.resolve("IMG240101-120100.JPG"), FakeCamera.jpeg(64, 36, 1)).toFile().setLastModified(time)
        val video = case.getMediaListByType(2, 0).data.single()
        assertEquals(2, video.type)
        // Video paths point at SD/Normal on the camera, and thumbnails at the same path under
        // /thumb.
        assertEquals("http://$ip/SD/Normal/FILE240101-120000F.MP4", video.path)
        assertEquals("http://$ip/thumb/SD/Normal/FILE240101-120000F.MP4", video.thumbUrl)
        assertEquals(time, video.date)
        assertEquals(10L, video.size)
        val photo = case.getMediaListByType(1, 0).data.single()
        assertEquals(1, photo.type)
        // A photo serves as its own thumbnail.
        assertEquals(photo.path, photo.thumbUrl)
        // The second argument 0 becomes from=0, and each page asks for 20 entries.
        assertEquals("GET /cgi-bin/Config.cgi?action=dir&property=Photo&format=all&from=0&count=20&backward=",
            cam.requests().last())
    }

    @Test
    fun deleteByAPlainPathSendsTheCameraItsDollarPath() = runBlocking {
        Files.write(media.resolve("FILE1.MP4"), ByteArray(1))
        assertTrue(case.deleteMediaFile("/SD/Normal/FILE1.MP4").isSuccess)
        // The plain path's slashes become $ in the del property, and the camera then removes the
        // file from the card directory.
        assertEquals("GET /cgi-bin/Config.cgi?action=del&property=\$SD\$Normal\$FILE1.MP4", cam.requests().last())
        assertFalse(Files.exists(media.resolve("FILE1.MP4")))
    }

    @Test
    fun eventSocketDeliversTheCameraTexts() {
        val texts = mutableListOf<String?>()
        case.addEventObserver(object : CaseEventObserver {
            override fun onEvent(caseEvent: CaseEvent) {
                if (caseEvent is CaseEvent.DataEvent) texts += caseEvent.data
            }
        })
        runBlocking { case.startCameraEvent() }
        // The camera sends one text on connect, before any pushed event.
        waitFor { texts.isNotEmpty() }
        cam.pushEvent("SD=out")
        waitFor { texts.size == 2 }
        assertEquals(listOf("{\"info\":{\"value\":1}}", "SD=out"), texts)
    }
}
