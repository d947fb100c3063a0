/*
 * Exercises HiSiCase and the HiSi CGI reply parser against a FakeCamera of the hisi kind, which
 * serves files from a temporary directory. Each test calls the suspend methods inside runBlocking.
 * It then reads back what the camera stored or received, which confirms that each request really
 * reached it. tearDown releases the case before stopping and resetting the camera.
 */
package com.quatenor.ascy.cmd.hisics

import fakecamera.FakeCamera
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import testutil.startCamera
import testutil.stopAndReset
import java.nio.file.Files
import java.text.SimpleDateFormat

/** HiSiCase and its parsers against the stand-in camera. */
class HiSiCaseTest {
    /**
     * The camera serves this directory as its card, so files written here appear in its file
     * listings.
     */
    private val media = Files.createTempDirectory("sd")
    private val cam: FakeCamera = startCamera("hisi", media)
    private val ip = System.getProperty("camera.ip")
    private val case = HiSiCase()

    @After
    fun tearDown() {
        case.release()
        cam.stopAndReset()
    }

    @Test
    fun varRepliesParseIntoValuesAndSetsReachTheCamera() = runBlocking {
        val parser = HiSiCgiResponseConverter()
        // Each var line becomes one map entry with its quotes removed; a bare Success counts as
        // ok, and a bare number such as 709 does not.
        val reply = parser.onConvert("var sdfreespace=\"15000\";\nvar sdtotalspace=\"30000\";\n")
        assertTrue(reply.isOk)
        assertEquals(mapOf("sdfreespace" to "15000", "sdtotalspace" to "30000"), reply.map)
        assertTrue(parser.onConvert("Success\n").isOk)
        assertFalse(parser.onConvert("709\n").isOk)
        cam.setBattery(42, false)
        assertEquals(42, case.getBatteryLevel().data)
        assertTrue(case.setMainParValue("setcommparam.cgi?", "type=AUDIO&-value=0").isSuccess)
        assertEquals("0", cam.commParam("AUDIO"))
        val audio = case.getMainParValue("getcommparam.cgi?", "type=AUDIO")
        assertEquals(mapOf("value" to "0"), Tools.parseData(audio.data))
        // A type the camera does not know gives an unsuccessful result rather than an empty value.
        assertFalse(case.getMainParValue("getcommparam.cgi?", "type=NOSUCH").isSuccess)
        assertTrue(case.record(app.camera.CaseMode.CASE_MODE_VIDEO, true).data)
        assertTrue(cam.isRecording())
        assertEquals("true", Tools.parseData(case.getappInfo("getworkstate.cgi?").data)["running"])
        assertTrue(case.isSdCardReady())
        cam.setSdCard(false)
        assertFalse(case.isSdCardReady())
    }

    @Test
    fun jsonFileListsSplitVideosAndPhotosWithThumbnailsAndDates() = runBlocking {
        // The files' modification time must come back as each item's date, so one fixed time is
        // parsed and set on both files.
        val time = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse("2024/01/01 12:00:00").time
        Files.write(media.resolve("20240101_120000.MP4"), ByteArray(10)).toFile().setLastModified(time)
        Files.write(media.resolve("20240101_120100.JPG"), FakeCamera.jpeg(64, 36, 1)).toFile().setLastModified(time)
        val video = case.getMediaListByType(2, 0).data.single()
        assertEquals(2, video.type)
        // Each file yields a path under its type's folder and a thumbnail URL with the same name
        // and a .THM extension.
        assertEquals("http://$ip/sd/VIDEO/20240101_120000.MP4", video.path)
        assertEquals("http://$ip/sd/VIDEO/20240101_120000.THM", video.thumbUrl)
        assertEquals(time, video.date)
        assertEquals(10L, video.size)
        val photo = case.getMediaListByType(1, 0).data.single()
        assertEquals(1, photo.type)
        assertEquals("http://$ip/sd/PHOTO/20240101_120100.THM", photo.thumbUrl)
        // The second argument, 0, became a -start=0&-end=19 window of 20 entries in the PHOTO
        // folder.
        assertEquals("GET /cgi-bin/hisnet/getdirfilelist.cgi?&-dir=PHOTO&-start=0&-end=19", cam.requests().last())
    }
}
