/*
 * Drives ControlActivity under Robolectric against an mstar-kind FakeCamera, with CaseManager on
 * ChipType.MStar. The @Before method starts the camera, marks the process as started and opens the
 * screen. It then waits through the startup reads, so every test begins with an idle view model
 * and with controls already set from the camera. Tests click views, then call until, which
 * advances the main looper 100 ms a turn, to wait for the camera's stored parameters, its request
 * list or the views to reach the expected state. Teardown closes the screen, stops the process
 * lifecycle, resets the camera and clears the global click times.
 */
package com.quatenor.svbonyastro.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewModelScope
import app.camera.ChipType
import app.casemanager.CaseManager
import com.drameria.common.ex.lastClickTimes
import com.quatenor.ascy.R
import fakecamera.FakeCamera
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testutil.startCamera
import testutil.stopAndReset
import testutil.waitFor
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.net.URL
import java.nio.file.Files
import java.time.Duration
import com.drameria.resourcelibrary.R as LibR
import com.fendavel.resourcedidi.R as ArtR

@RunWith(RobolectricTestRunner::class)
class ControlActivityTest {
    private val sd = Files.createTempDirectory("sd")
    private lateinit var cam: FakeCamera
    private lateinit var ctl: ActivityController<ControlActivity>
    /**
     * Read through the controller on each use, so it always gives the controller's activity.
     */
    private val act get() = ctl.get()
    /**
     * The app-wide lifecycle that the screen follows for foreground and background; it is shared
     * by all tests.
     */
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    private fun <T : View> v(id: Int): T = act.findViewById(id)
    private fun click(id: Int) = v<View>(id).performClick()
    /**
     * The shutter accepts only one press per interval, so the click times are cleared before each
     * press to keep quick presses from being dropped.
     */
    private fun shutter() { lastClickTimes.clear(); click(R.id.viewAction) }
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    /**
     * Matches part of any request the camera received since the last clearRequests.
     */
    private fun asked(part: String) = cam.requests().any { it.contains(part) }

    /** Runs the main looper, moving its clock on 100 ms a turn, until [done] holds. */
    private fun until(done: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    @Before
    fun open() {
        cam = startCamera("mstar", sd)
        CaseManager.switchCase(ChipType.MStar)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START) // the app is in front when the screen opens
        ctl = Robolectric.buildActivity(ControlActivity::class.java).setup()
        // the camera's greeting turns auto exposure on, then the settings are read back (slider locked)
        until { asked("param=brightness") && !v<SeekBar>(R.id.SeekBarLuminance).isEnabled }
        var turns = 0 // then let the second read-back (onResume) and the 2 s brightness save pass
        // At least 30 turns, 3 s of clock, must pass before idling counts, which is longer than
        // the 2 s save delay.
        until { ++turns > 30 && vmIdle() }
    }

    /** Only the battery/SD poll runs in the view model: every request sent has been answered. */
    private fun vmIdle() = act.viewModel.viewModelScope.coroutineContext[Job]!!.children.count() == 1

    @After
    fun close() {
        ctl.pause().stop().destroy()
        // The process was started in open, so it is stopped here and the next test's open starts
        // it again.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        cam.stopAndReset()
        lastClickTimes.clear()
    }

    @Test
    fun openingStartsEventsReadsMicPollsBatteryAndSdAndPlaysLiveView() {
        // Battery level 80 and a visible SD icon show that the first poll has run; eventClients 1
        // means exactly one event connection.
        until { shown(R.id.viewControlSD) && v<ImageView>(R.id.viewControlBattery).drawable.level == 80 }
        assertEquals(1, cam.eventClients())
        assertTrue(asked("/app/getparamvalue?param=mic") && v<View>(R.id.micSwitch).isSelected)
        val player = v<ViewGroup>(R.id.viewPlayerContainer).getChildAt(0)
        val ijk = player.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(player) as IjkMediaPlayer
        until { ijk.isPlaying }
        // The live URL is built from the camera IP system property with the path /liveRTSP/av1.
        assertEquals("rtsp://${System.getProperty("camera.ip")}/liveRTSP/av1", ijk.dataSource)
        // Pausing stops the live player and resuming starts it again.
        ctl.pause()
        until { !ijk.isPlaying }
        ctl.resume()
        until { ijk.isPlaying }
    }

    @Test
    fun shutterInPhotoModeTakesOnePhoto() {
        click(R.id.rbPreview)
        shutter()
        // Success is judged by the toast, by the single_snapshot request and by exactly one JPG on
        // the card.
        until { toast() == act.getString(LibR.string.text_photo_success) }
        assertTrue(asked("/app/single_snapshot"))
        assertEquals(1, sd.toFile().list()!!.count { it.endsWith(".JPG") })
    }

    @Test
    fun shutterInVideoModeRecordsAndCountsTime() {
        shutter()
        until { cam.isRecording && v<View>(R.id.viewAction).tag == ArtR.mipmap.shutter_record_stop }
        // While recording, the timer shows and the mode buttons are disabled.
        assertTrue(shown(R.id.recTime) && !v<View>(R.id.rbPreview).isEnabled)
        until { v<TextView>(R.id.recTime).text == "00:02" }
        shutter()
        until { !cam.isRecording && v<View>(R.id.viewAction).tag == ArtR.mipmap.shutter_record }
        assertFalse(shown(R.id.recTime))
        assertTrue(v<View>(R.id.rbPreview).isEnabled)
        assertEquals(1, sd.toFile().list()!!.count { it.endsWith(".MP4") })
    }

    @Test
    fun shutterInPlanModeStartsShowsProgressAndStops() {
        click(R.id.rbPlan)
        shutter()
        // The count may move on between turns, so any shot from 1 to 9 of the default 50 is
        // accepted.
        until { cam.isPlanning && v<TextView>(R.id.planText).text.matches(Regex("Shooting [1-9]/50")) }
        assertTrue(shown(R.id.planText))
        shutter()
        until { !cam.isPlanning && !shown(R.id.planText) }
        assertTrue(asked("/app/snapshot_stop"))
    }

    @Test
    fun modeButtonsSwitchTheShutterAndAreRefusedWhileRecording() {
        click(R.id.rbPlan)
        // Plan mode still uses the capture shutter and shows textPlan; video switches to the
        // record shutter and hides textPlan.
        assertEquals(ArtR.mipmap.shutter_capture, v<View>(R.id.viewAction).tag)
        assertTrue(v<View>(R.id.rbPlan).isSelected && shown(R.id.textPlan))
        click(R.id.rbVideo)
        assertEquals(ArtR.mipmap.shutter_record, v<View>(R.id.viewAction).tag)
        assertFalse(shown(R.id.textPlan))
        shutter()
        until { v<View>(R.id.viewAction).tag == ArtR.mipmap.shutter_record_stop }
        click(R.id.rbPreview)
        assertEquals(act.getString(LibR.string.text_pls_stopvideo), toast())
        // getMode stays at 2, unchanged by the refused click, and the selection stays on video.
        assertEquals(2, act.viewModel.getMode())
        assertTrue(v<View>(R.id.rbVideo).isSelected && !v<View>(R.id.rbPreview).isSelected)
    }

    @Test
    fun planCountAndIntervalAreSentAndShown() {
        click(R.id.rbPlan)
        click(R.id.textPlan)
        assertTrue(shown(R.id.parPlanLy))
        // Opening one picker panel closes the other, as the interval click below shows.
        click(R.id.playPNumber)
        assertTrue(shown(R.id.playPNumberLy))
        click(R.id.plannumber100)
        // 100 shots reach the camera as snap_cnt 100 and read 100P in the summary; 5 s reaches it
        // as snap_mode 5 and reads 5s.
        until { cam.appParam("snap_cnt") == "100" && v<TextView>(R.id.playPNumber).text == "100P" }
        click(R.id.playTime)
        assertTrue(shown(R.id.playTimeLy) && !shown(R.id.playPNumberLy))
        click(R.id.plantime5s)
        until { cam.appParam("snap_mode") == "5" && v<TextView>(R.id.playTime).text == "5s" }
    }

    @Test
    fun binningMicBrightnessAndAutoSwitchAreSent() {
        click(R.id.BINon)
        until { cam.appParam("sns_binning") == "1" }
        click(R.id.micSwitch)
        until { cam.appParam("mic") == "0" }
        assertFalse(v<View>(R.id.micSwitch).isSelected)
        // Auto exposure is turned off first, because the slider is locked while it is on.
        autoOff()
        val bar = v<SeekBar>(R.id.SeekBarLuminance)
        bar.progress = 30
        // The listener is called directly to lift the finger, which sends brightness 30.
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        until { cam.appParam("brightness") == "30" }
        click(R.id.autoSwitch) // auto on: locked again
        until { cam.appParam("isp_auto") == "1" && !bar.isEnabled }
    }

    /** Auto exposure off unlocks the slider, re-sends the cached brightness and reads the settings back. */
    private fun autoOff() {
        // Old requests are cleared so the wait below only sees a brightness read made after this
        // click.
        cam.clearRequests()
        click(R.id.autoSwitch)
        until { cam.appParam("isp_auto") == "0" && asked("getparamvalue?param=brightness") && vmIdle() }
        assertTrue(v<SeekBar>(R.id.SeekBarLuminance).isEnabled)
    }

    @Test
    fun settingsAreReadBackOnReturningToTheApp() {
        cam.putAppParam("brightness", "70"); cam.putAppParam("snap_cnt", "200")
        cam.putAppParam("snap_mode", "10"); cam.putAppParam("isp_auto", "0")
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP) // the app goes to the background: events stop, controls hide
        assertFalse(shown(R.id.viewAction))
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Values put on the camera while in the background must reach the controls on ON_START:
        // slider 70, auto off, 200P and 10s; with auto off the slider is unlocked.
        until { v<SeekBar>(R.id.SeekBarLuminance).progress == 70 && !v<Switch>(R.id.autoSwitch).isChecked }
        until { v<TextView>(R.id.playPNumber).text == "200P" && v<TextView>(R.id.playTime).text == "10s" }
        assertTrue(v<SeekBar>(R.id.SeekBarLuminance).isEnabled)
        until { shown(R.id.viewAction) } // events reconnect; the camera's greeting shows the controls again
    }

    @Test
    fun aSettingTheCameraLacksIsSkippedOnReadBack() {
        cam.putAppParam("brightness", null); cam.putAppParam("snap_cnt", "200") // the camera answers {"info":"fail"}
        // A crash in the read-back would reach this thread's uncaught handler, so the handler is
        // swapped to record it and restored in finally.
        val thread = Thread.currentThread(); val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null // what would end the app on a phone
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            process.handleLifecycleEvent(Lifecycle.Event.ON_START)
            // The other setting must still be applied, so one missing value does not stop the
            // rest.
            until { v<TextView>(R.id.playPNumber).text == "200P" && vmIdle() }
        } finally { thread.uncaughtExceptionHandler = handler }
        assertNull(crash)
    }

    @Test
    fun controlsFollowTheCameraRecordStateOnResume() {
        // Starts recording through the camera's Config.cgi directly, so only the state read on
        // resume can switch the controls to recording.
        URL("http://${System.getProperty("camera.ip")}/cgi-bin/Config.cgi?action=set&property=Video&value=record").readText()
        ctl.pause().resume()
        until { v<View>(R.id.viewAction).tag == ArtR.mipmap.shutter_record_stop && shown(R.id.recTime) }
    }

    @Test
    fun gridOverlays() {
        click(R.id.textGridding)
        assertTrue(shown(R.id.GridLy))
        click(R.id.GridSudoku)
        // The sudoku grid shows line overlays without the circle, the sight shows only the circle,
        // and off hides both.
        assertTrue(shown(R.id.across1) && shown(R.id.vertical2) && !shown(R.id.circleCircle))
        click(R.id.GridSight)
        assertTrue(shown(R.id.circleCircle) && !shown(R.id.across1))
        click(R.id.GridOff)
        assertFalse(shown(R.id.circleCircle) || shown(R.id.across1))
    }

    @Test
    fun zoomLevelsAndFullScreen() {
        click(R.id.zoom2x)
        assertTrue(v<View>(R.id.zoom2x).isSelected && !v<View>(R.id.zoomFull).isSelected)
        // 2x sets scaleX 3 on the first child of zoomTap.
        assertEquals(3f, v<ViewGroup>(R.id.zoomTap).getChildAt(0).scaleX)
        click(R.id.fullBut)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.requestedOrientation)
        rotate(Configuration.ORIENTATION_LANDSCAPE)
        assertFalse(shown(R.id.rbVideo))
        click(R.id.viewControlBackLand)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.requestedOrientation)
        // Back in portrait, the portrait controls reappear.
        rotate(Configuration.ORIENTATION_PORTRAIT)
        assertTrue(shown(R.id.rbVideo) && shown(R.id.viewAction))
    }

    private fun rotate(orientation: Int) =
        ctl.configurationChange(Configuration(act.resources.configuration).apply { this.orientation = orientation })

    @Test
    fun panelsOpenAndCloseEachOther() {
        click(R.id.textBin)
        assertTrue(shown(R.id.parBinLy))
        click(R.id.textGridding)
        assertTrue(shown(R.id.GridLy) && !shown(R.id.parBinLy))
        click(R.id.textGridding)
        assertFalse(shown(R.id.GridLy))
        click(R.id.butLight)
        assertTrue(shown(R.id.hdrLy))
        click(R.id.butLight)
        assertFalse(shown(R.id.hdrLy))
    }

    @Test
    fun tapOnLiveViewClosesTheBrightnessPanel() {
        click(R.id.butLight)
        val tap = v<View>(R.id.zoomTap)
        val t = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point make a tap on the live view.
        tap.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        tap.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        until { !shown(R.id.hdrLy) }
    }

    @Test
    fun cameraEventsHideAndShowTheControls() {
        // Event value 0 hides the shooting controls and value 1 shows them again.
        cam.pushEvent("{\"info\":{\"value\":0}}")
        until { !shown(R.id.viewAction) && !shown(R.id.viewCamFile) }
        assertFalse(shown(R.id.viewControlSett) || shown(R.id.rbVideo))
        cam.pushEvent("{\"info\":{\"value\":1}}")
        until { shown(R.id.viewAction) && shown(R.id.viewCamFile) && shown(R.id.rbVideo) }
    }

    @Test
    fun settingsButtonOpensDeviceSettings() {
        click(R.id.viewControlSett)
        until { shadowOf(act).peekNextStartedActivity() != null }
        assertEquals(TestCamSettingActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
    }

    @Test
    fun albumButtonOpensCameraAlbumOrSaysNoCard() {
        click(R.id.viewCamFile)
        until { shadowOf(act).peekNextStartedActivity() != null }
        val intent = shadowOf(act).nextStartedActivity
        assertEquals(SkipActivity2::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("startType", -1))
        cam.setSdCard(false)
        click(R.id.viewCamFile)
        until { toast() == act.getString(LibR.string.text_no_sd_card) }
        // With no card only a toast appears, and no activity is started.
        assertNull(shadowOf(act).nextStartedActivity)
    }

    @Test
    fun backClosesTheScreen() {
        click(R.id.viewControlBack)
        assertTrue(act.isFinishing)
    }

    @Test
    fun aClosedScreenLeavesNoAppLifecycleObserverBehind() {
        val observers = process.observerCount
        // A full lifecycle on a second screen must leave the observer count unchanged, so destroy
        // removes what setup added.
        Robolectric.buildActivity(ControlActivity::class.java).setup().pause().stop().destroy()
        assertEquals(observers, process.observerCount)
    }

    // ---- the rules these rest on ----

    @Test
    fun recordTimerWrapsAtTheLoopLengthAndAsksTheCameraAgain() {
        // Starting at 299 s, the timer shows 04:59, then wraps to 00:00 and asks the camera for
        // the record duration.
        act.viewModel.getLiveStreamRecordTimer().start(299) // LoopingVideo 5MIN: 300 s a loop
        until { v<TextView>(R.id.recTime).text == "04:59" }
        cam.clearRequests()
        until { v<TextView>(R.id.recTime).text == "00:00" && asked("/app/getrecduration") }
    }

    @Test
    fun planEndReportedByTheCameraHidesProgressAndUnlocksControls() {
        // With 2 shots the progress shows 1/2 and the mode buttons stay locked until the run ends;
        // afterwards two files are on the card.
        cam.putAppParam("snap_cnt", "2")
        click(R.id.rbPlan)
        shutter()
        until { v<TextView>(R.id.planText).text == act.getString(LibR.string.text_tip_photoing, "1/2") }
        assertFalse(v<View>(R.id.rbVideo).isEnabled)
        until { !shown(R.id.planText) && v<View>(R.id.rbVideo).isEnabled }
        assertEquals(2, sd.toFile().list()!!.size)
    }

    @Test
    fun batteryShowsLevelOrChargingAnimation() {
        val icon = v<ImageView>(R.id.viewControlBattery)
        // 30 without charging sets the icon level to 30; charging swaps in batteryFullFrames; 1
        // shows the ic_battery_state_0_r image.
        cam.setBattery(30, false)
        until { icon.drawable.level == 30 }
        cam.setBattery(30, true)
        until { icon.drawable === act.batteryFullFrames }
        cam.setBattery(1, false)
        until { shadowOf(icon.drawable).createdFromResId == ArtR.mipmap.ic_battery_state_0_r }
    }

    @Test
    fun refusedChoicesComeBack() {
        autoOff()
        cam.stop() // the camera takes nothing any more
        click(R.id.plannumber200)
        click(R.id.plantime10s)
        click(R.id.BINon)
        click(R.id.micSwitch)
        val bar = v<SeekBar>(R.id.SeekBarLuminance)
        // The start and stop touch callbacks bracket the change, as a real drag would.
        shadowOf(bar).onSeekBarChangeListener.onStartTrackingTouch(bar)
        bar.progress = 90
        shadowOf(bar).onSeekBarChangeListener.onStopTrackingTouch(bar)
        click(R.id.autoSwitch)
        until {
            v<RadioButton>(R.id.plannumber50).isChecked && v<RadioButton>(R.id.plantime1s).isChecked &&
                v<RadioButton>(R.id.BINoff).isChecked && v<View>(R.id.micSwitch).isSelected
        }
        // The slider returns to 50 and auto stays off, the state that autoOff left behind.
        until { bar.progress == 50 && !v<Switch>(R.id.autoSwitch).isChecked }
        assertEquals("50P", v<TextView>(R.id.playPNumber).text)
    }
}
