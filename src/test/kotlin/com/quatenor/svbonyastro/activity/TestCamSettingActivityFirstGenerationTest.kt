/*
 * Drives the first-generation camera settings screen under Robolectric against a fake HiSi camera
 * whose card is a temporary directory. Each test opens the screen for one mode, passed as the
 * currMode extra, and waits with settle until the view model's coroutines end. It then either
 * checks marks and labels against the camera's stored parameters, or taps rows and dialogs and
 * checks what the camera received. Every controller opened is kept, so tearDown can destroy all of
 * them before the camera is stopped and reset.
 */
package com.quatenor.svbonyastro.activity

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import app.camera.ChipType
import app.casemanager.CaseManager
import com.quatenor.ascy.R
import fakecamera.FakeCamera
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.startCamera
import testutil.stopAndReset
import testutil.waitFor
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestCamSettingActivityFirstGenerationTest {
    /**
     * Temporary directory the fake camera serves as its card; the format test counts the files in
     * it.
     */
    private val sd = Files.createTempDirectory("sd")
    /**
     * The HiSi case is switched on as soon as the camera starts, while the test instance is built,
     * so it is in place before any screen opens.
     */
    private val cam: FakeCamera = startCamera("hisi", sd).also { CaseManager.switchCase(ChipType.HiSi) }
    /**
     * Holds every controller, not just the last, because a test may open the screen more than
     * once.
     */
    private val opened = ArrayList<ActivityController<TestCamSettingActivityFirstGeneration>>()
    private lateinit var act: TestCamSettingActivityFirstGeneration

    @After
    fun tearDown() {
        // Screens are destroyed first, then the camera is stopped and reset for the next test.
        opened.forEach { it.pause().stop().destroy() }
        cam.stopAndReset()
    }

    /** Runs the looper, advancing the clock, until the screen's view model has no coroutine left. */
    private fun settle() = waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The viewModelScope job has a child for each launched coroutine, so no active child means
        // every launch the screen made has ended; the !! relies on that scope always carrying a
        // Job.
        act.viewModel.viewModelScope.coroutineContext[Job]!!.children.none { it.isActive }
    }

    private fun open(mode: String): TestCamSettingActivityFirstGeneration {
        val intent = Intent(RuntimeEnvironment.getApplication(), TestCamSettingActivityFirstGeneration::class.java)
        // setup runs create, start and resume, and the mode reaches the screen as the currMode
        // extra.
        opened += Robolectric.buildActivity(TestCamSettingActivityFirstGeneration::class.java, intent.putExtra("currMode", mode)).setup()
        // act always points to the newest screen, so the helpers below act on it.
        act = opened.last().get()
        settle()
        return act
    }

    private fun <T : View> v(id: Int): T = act.findViewById(id)
    private fun click(vararg ids: Int) = ids.forEach { v<View>(it).performClick() }
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Taps the confirm button of whichever dialog opened last.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.viewActionConfirm).performClick()

    @Test
    fun openReadsAndMarksTheCameraSettingsOfItsMode() {
        cam.putCamParam("NORM_REC", "ENC_PAYLOAD_TYPE", "H265")
        cam.putCamParam("NORM_REC", "FLIP", "ON")
        cam.putCamParam("NORM_REC", "ANTIFLICKER", "60")
        cam.setSdTotalMb(2048)
        open("NORM_REC")
        assertTrue(v<View>(R.id.payloadType_lyc12).isSelected)
        assertEquals("H265", text(R.id.payloadType_v1))
        // FLIP ON marks the vertical row's on item, while MIRROR, left unset, shows as the
        // horizontal row's off item.
        assertTrue(v<View>(R.id.flipVertical_lyc21).isSelected)
        assertTrue(v<View>(R.id.flipHorizontal_lyc20).isSelected)
        // ANTIFLICKER 60 marks the third light item and reads 60Hz.
        assertTrue(v<View>(R.id.lycItemC2).isSelected)
        assertEquals("60Hz", text(R.id.v11Light))
        assertEquals("FAKE-1.0.0", text(R.id.dvrverText))
        // A 2048 MB card shows as 2.0 GB on both sides of the slash.
        assertEquals("2.0 GB/2.0 GB", text(R.id.v5))

        cam.putCamParam("PHOTO", "MIRROR", "ON")
        // A second screen in PHOTO mode; act now points to it, and the first stays in opened for
        // tearDown.
        open("PHOTO")
        // In PHOTO the payload row is hidden, and FLIP and MIRROR are read from PHOTO, so the two
        // rows show the opposite marks to the first screen.
        assertEquals(View.GONE, v<View>(R.id.payloadType_ly1).visibility)
        assertTrue(v<View>(R.id.flipHorizontal_lyc21).isSelected)
        assertTrue(v<View>(R.id.flipVertical_lyc20).isSelected)
    }

    @Test
    fun eachRowSetsItsValueInTheScreensMode() {
        open("NORM_REC")
        // Each pair opens a row's choices and picks one; the settle after each lets that write
        // finish before the next tap.
        click(R.id.payloadType_ly1, R.id.payloadType_ly12)
        settle()
        click(R.id.flipVertical_ly2, R.id.flipVertical_ly21)
        settle()
        click(R.id.flipHorizontal_ly2, R.id.flipHorizontal_ly21)
        settle()
        click(R.id.t11Light, R.id.ly11Item0)
        settle()
        assertEquals("H265", cam.camParam("NORM_REC", "ENC_PAYLOAD_TYPE"))
        assertEquals("ON", cam.camParam("NORM_REC", "FLIP"))
        assertEquals("ON", cam.camParam("NORM_REC", "MIRROR"))
        assertEquals("NONE", cam.camParam("NORM_REC", "ANTIFLICKER"))
        // PHOTO FLIP stays OFF, so the writes land only in the screen's own mode.
        assertEquals("OFF", cam.camParam("PHOTO", "FLIP"))
        assertTrue(v<View>(R.id.payloadType_lyc12).isSelected)
        assertTrue(v<View>(R.id.flipVertical_lyc21).isSelected)
        assertTrue(v<View>(R.id.flipHorizontal_lyc21).isSelected)
        assertTrue(v<View>(R.id.lycItemC0).isSelected)
    }

    @Test
    fun formatAsksFirstThenFormatsTheCard() {
        // One file on the card, so the count drops from 1 to 0 only if the format runs.
        Files.writeString(sd.resolve("20240101_120000.JPG"), "photo")
        open("NORM_REC")
        click(R.id.t5)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals(act.getString(com.drameria.resourcelibrary.R.string.text_format_tf),
            dialog.findViewById<TextView>(R.id.viewDialogTitle).text.toString())
        // Nothing is removed before the dialog is confirmed.
        assertEquals(1, sd.toFile().list()!!.size)
        confirm()
        settle()
        assertFalse(dialog.isShowing)
        // The fake camera logs each request path, and the format goes out as an sdcommand.cgi call
        // for partition 1.
        assertTrue(cam.requests().any { it.endsWith("/sdcommand.cgi?-format&-partition=1") })
        assertEquals(0, sd.toFile().list()!!.size)
    }

    @Test
    fun resetAsksFirstThenResetsAndReportsTheOutcome() {
        cam.putCamParam("NORM_REC", "FLIP", "ON")
        open("NORM_REC")
        assertTrue(v<View>(R.id.flipVertical_lyc21).isSelected)
        click(R.id.t10)
        confirm()
        settle()
        assertEquals(act.getString(com.drameria.resourcelibrary.R.string.text_rest_success), ShadowToast.getTextOfLatestToast())
        assertEquals("OFF", cam.camParam("NORM_REC", "FLIP"))
        assertTrue(v<View>(R.id.flipVertical_lyc20).isSelected) // read again after the reset

        // With the camera stopped the reset request fails: the screen shows text_fail and still
        // closes the confirm dialog.
        cam.stop()
        click(R.id.t10)
        confirm()
        settle()
        assertEquals(act.getString(com.drameria.resourcelibrary.R.string.text_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
