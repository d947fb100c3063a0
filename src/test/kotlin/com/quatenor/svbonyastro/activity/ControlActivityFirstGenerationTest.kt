/*
 * Drives ControlActivityFirstGeneration under Robolectric against a hisi-kind FakeCamera, with
 * CaseManager switched to ChipType.HiSi as each test instance is built. Most tests call open,
 * which starts the screen and waits for its first camera reads and its first battery and SD poll.
 * They then click views and call settle, which runs the looper until the view model's active
 * coroutines drop to the expected count. Assertions check both the views and what the camera
 * stored, through its getters and request list, while the hisi helper changes camera state
 * directly. The last tests check view-model rules directly.
 */
package com.quatenor.svbonyastro.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewModelScope
import app.camera.CaseMode
import app.camera.ChipType
import app.casemanager.CaseManager
import app.control.ControlFirstGenerationViewModel
import app.live.TextureLivePlayer
import com.drameria.common.ex.lastClickTimes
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

@RunWith(RobolectricTestRunner::class)
class ControlActivityFirstGenerationTest {
    /**
     * The camera writes captures into this temporary directory, so counting its files shows
     * whether a photo was taken.
     */
    private val sd = Files.createTempDirectory("sd")
    /**
     * The case is switched right after the camera starts, so it is in place before any screen is
     * built.
     */
    private val cam: FakeCamera = startCamera("hisi", sd).also { CaseManager.switchCase(ChipType.HiSi) }
    private lateinit var controller: ActivityController<ControlActivityFirstGeneration>
    private lateinit var act: ControlActivityFirstGeneration

    @After
    fun tearDown() {
        // Tests that never call open leave controller unset, so teardown only closes a screen that
        // exists.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        cam.stopAndReset()
        // The click times are global, so they are cleared to keep one test's presses from blocking
        // the next test's.
        lastClickTimes.clear()
    }

    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs the looper (advancing the clock a little) until only [busy] coroutines of the screen's view model remain. */
    private fun settle(busy: Int = 1) = waitFor {
        // Each turn moves the clock 1 ms so delayed posts come due; only active children count,
        // and busy defaults to the one coroutine expected to keep running.
        later(1)
        act.viewModel.viewModelScope.coroutineContext[Job]!!.children.count { it.isActive } <= busy
    }

    /** Opens the screen and waits until it has read the camera's work state and the brightness. */
    private fun open(): ControlActivityFirstGeneration {
        controller = Robolectric.buildActivity(ControlActivityFirstGeneration::class.java).setup()
        act = controller.get()
        // The work-state request is the first sign the screen is talking to the camera; waiting
        // for it avoids racing the screen's startup.
        waitFor { cam.requests().any { "getworkstate" in it } }
        // Moves the clock 600 ms so delayed follow-ups of that read are due before the SD wait.
        later(600)
        waitFor { v<View>(R.id.viewControlSD).visibility == View.VISIBLE } // the first poll, after the audio read
        settle()
        return act
    }

    private fun <T : View> v(id: Int): T = act.findViewById(id)
    private fun click(id: Int) = v<View>(id).performClick()
    private fun vm(): ControlFirstGenerationViewModel = act.viewModel
    /**
     * Calls a hisnet CGI on the camera itself, bypassing the screen, to change camera state as if
     * from elsewhere.
     */
    private fun hisi(cgi: String) = URL(cam.baseUrl() + "/cgi-bin/hisnet/" + cgi).readText()
    /**
     * The live player is the first child of viewPlayerContainer; liveSource reads its
     * IjkMediaPlayer by reflection to see the URL it was given.
     */
    private fun livePlayer() = (v<View>(R.id.viewPlayerContainer) as android.view.ViewGroup).getChildAt(0) as TextureLivePlayer
    private fun liveSource() = (TextureLivePlayer::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(livePlayer()) as IjkMediaPlayer).dataSource

    @Test
    fun openSetsBrightnessReadsAudioPollsBatteryAndSdAndPlaysTheLiveView() {
        // Both modes start at 70 and must read 50 after open, so opening writes brightness 50 to
        // NORM_REC and PHOTO alike.
        cam.putCamParam("NORM_REC", "BRIGHTNESS", "70"); cam.putCamParam("PHOTO", "BRIGHTNESS", "70")
        cam.putCommParam("AUDIO", "1")
        cam.putMenu("Camera.Preview.RTSP.av", "7")
        cam.setBattery(60, false)
        open()
        assertEquals("50", cam.camParam("NORM_REC", "BRIGHTNESS"))
        assertEquals("50", cam.camParam("PHOTO", "BRIGHTNESS"))
        assertTrue(v<View>(R.id.micSwitch).isSelected)
        assertEquals("rtsp://${app.camera.CameraAddress.ip}:554/livestream/7", liveSource())
        assertTrue(livePlayer().isPlaying())
        // Battery 60 falls in 51..75, which batteryToLevel maps to level 3.
        assertEquals(3, v<android.widget.ImageView>(R.id.viewControlBattery).drawable.level)
        assertEquals(View.VISIBLE, v<View>(R.id.viewControlSD).visibility)

        // At 100 without charging the icon becomes an AnimationDrawable, and the removed card
        // hides viewControlSD; the 3 s of clock and the waits give the poll time to see both
        // changes.
        cam.setBattery(100, false)
        cam.setSdCard(false)
        later(3000)
        waitFor { v<android.widget.ImageView>(R.id.viewControlBattery).drawable is AnimationDrawable }
        waitFor { v<View>(R.id.viewControlSD).visibility == View.GONE }
    }

    @Test
    fun bothLivePlayersTakeANewStreamGivenWhileTheLastIsStillPreparing() {
        // Builds both player kinds without a screen and plays two URLs back to back; each player
        // must end up playing the second one.
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        val listener = object : app.camera.PlayerListener {
            override fun onStart() {}
            override fun onStop() {}
            override fun onSizeChanged(width: Int, height: Int) {}
            override fun onPlayingChanged(playing: Boolean) {}
        }
        val texture = TextureLivePlayer(ctx, eventListener = listener)
        val surface = app.live.SurfaceLivePlayer(ctx, eventListener = listener)
        for ((play, player) in listOf(texture::play to texture, surface::play to surface)) {
            play("rtsp://cam/a"); play("rtsp://cam/b") // no stop() between them
            later(10)
            val ijk = player.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(player) as IjkMediaPlayer
            assertEquals("rtsp://cam/b", ijk.dataSource)
            assertTrue(ijk.isPlaying)
        }
    }

    @Test
    fun workModeButtonsSetTheCameraModeAndRestartTheLiveView() {
        open()
        assertTrue(v<View>(R.id.rbVideo).isSelected)
        // Preview sets the camera's work mode to PHOTO, turns the shutter tag to shutter_capture
        // and keeps the live view playing.
        click(R.id.rbPreview)
        settle()
        assertEquals("PHOTO", cam.workMode())
        assertTrue(v<View>(R.id.rbPreview).isSelected)
        assertEquals(com.fendavel.resourcedidi.R.mipmap.shutter_capture, v<View>(R.id.viewAction).tag)
        assertTrue(livePlayer().isPlaying())

        click(R.id.rbPlan) // photo -> timed: the screen only
        settle()
        assertTrue(v<View>(R.id.rbPlan).isSelected)
        // Going from photo to timed changes only the view model, which is why workMode is checked
        // there and not on the camera.
        assertEquals(CaseMode.CASE_MODE_PHOTO_PLAN, vm().workMode)
        click(R.id.rbVideo)
        settle()
        assertEquals("NORM_REC", cam.workMode())
        assertEquals(com.fendavel.resourcedidi.R.mipmap.shutter_record, v<View>(R.id.viewAction).tag)
    }

    @Test
    fun shutterInPhotoModeTakesAPhoto() {
        // Setting PHOTO on the camera before open makes the screen start with rbPreview selected,
        // so the first shutter press takes a photo.
        hisi("setworkmode.cgi?&-workmode=PHOTO")
        open()
        assertTrue(v<View>(R.id.rbPreview).isSelected)
        click(R.id.viewAction)
        settle()
        // Exactly one file in the card directory shows that a single capture was made.
        assertEquals(1, sd.toFile().list()!!.size)
        assertEquals(act.getString(R.string.text_photo_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shutterInVideoModeRecordsWithTimerAndModesAreRefusedMeanwhile() {
        open()
        click(R.id.viewAction)
        settle()
        assertTrue(cam.isRecording())
        assertEquals(com.fendavel.resourcedidi.R.mipmap.shutter_record_stop, v<View>(R.id.viewAction).tag)
        assertEquals(View.VISIBLE, v<View>(R.id.recTime).visibility)
        // Two seconds of clock must show as 00:02 on the record timer.
        later(2000)
        settle()
        assertEquals("00:02", v<TextView>(R.id.recTime).text.toString())

        // A mode change is refused while recording: a toast appears and the camera stays in
        // NORM_REC.
        click(R.id.rbPreview)
        assertEquals(act.getString(R.string.text_pls_stopvideo), ShadowToast.getTextOfLatestToast())
        assertEquals("NORM_REC", cam.workMode())

        lastClickTimes.clear() // the shutter takes one press a second
        click(R.id.viewAction)
        settle()
        assertFalse(cam.isRecording())
        assertEquals(com.fendavel.resourcedidi.R.mipmap.shutter_record, v<View>(R.id.viewAction).tag)
        assertEquals(View.GONE, v<View>(R.id.recTime).visibility)
    }

    @Test
    fun shutterInTimedModeShootsCountsLocallyAndFinishes() {
        // With a count of 100P the progress text reads n/100, and each second of clock adds one to
        // n, from 1/100 to 2/100.
        cam.putCommParam("LAPSEQUANTILY", "100P")
        open()
        click(R.id.rbPlan)
        settle()
        assertEquals("PHOTO", cam.workMode())
        val plan = v<TextView>(R.id.planText)
        click(R.id.viewAction)
        // The run starts asynchronously, so the test waits for planText before checking the camera
        // and the count.
        waitFor { plan.visibility == View.VISIBLE }
        assertTrue(cam.isPlanning())
        assertEquals(act.getString(R.string.text_tip_photoing, "1/100"), plan.text.toString())
        later(1000)
        assertEquals(act.getString(R.string.text_tip_photoing, "2/100"), plan.text.toString())

        lastClickTimes.clear() // the shutter takes one press a second
        click(R.id.viewAction)
        settle()
        assertFalse(cam.isPlanning())
        assertEquals(View.GONE, plan.visibility)
    }

    @Test
    fun planCountIntervalBinningMicBrightnessAndAutoSwitchSendTheirValues() {
        open()
        // Each choice maps to a camera value: 200 shots to 200P, 10 s to 10S, binning on to 1, and
        // the mic toggle to AUDIO 0.
        click(R.id.plannumber200)
        click(R.id.plantime10s)
        click(R.id.BINon)
        click(R.id.micSwitch)
        settle()
        assertEquals("200P", cam.commParam("LAPSEQUANTILY"))
        assertEquals("10S", cam.commParam("LAPSETIME"))
        assertEquals("1", cam.appParam("sns_binning"))
        assertEquals("0", cam.commParam("AUDIO"))
        // The summary texts copy the labels of the chosen buttons.
        assertEquals(v<TextView>(R.id.plannumber200).text.toString(), v<TextView>(R.id.playPNumber).text.toString())
        assertEquals(v<TextView>(R.id.plantime10s).text.toString(), v<TextView>(R.id.playTime).text.toString())

        val seek = v<SeekBar>(R.id.SeekBarLuminance)
        val auto = v<android.widget.Switch>(R.id.autoSwitch)
        // Auto is set on first so that the manual change below can be seen to turn it off again.
        auto.isChecked = true
        seek.progress = 80
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek) // the finger lifts
        settle()
        assertEquals("80", cam.camParam("NORM_REC", "BRIGHTNESS"))
        assertFalse(auto.isChecked)

        // Clicking auto back on restores brightness 50 on the camera and moves the slider back to
        // 50.
        click(R.id.autoSwitch)
        settle()
        assertEquals("50", cam.camParam("NORM_REC", "BRIGHTNESS"))
        assertEquals(50, seek.progress)
    }

    @Test
    fun aRefusedSettingPutsBackTheOldChoice() {
        open()
        // With the camera stopped, every setting request fails, so each control must fall back to
        // its state after open: 50 shots, 1 s, binning off, mic on.
        cam.stop()
        click(R.id.plannumber100)
        click(R.id.plantime3s)
        click(R.id.BINon)
        click(R.id.micSwitch)
        settle()
        assertTrue(v<android.widget.RadioButton>(R.id.plannumber50).isChecked)
        assertTrue(v<android.widget.RadioButton>(R.id.plantime1s).isChecked)
        assertTrue(v<android.widget.RadioButton>(R.id.BINoff).isChecked)
        assertTrue(v<View>(R.id.micSwitch).isSelected)
        assertEquals(v<TextView>(R.id.plannumber50).text.toString(), v<TextView>(R.id.playPNumber).text.toString())
    }

    @Test
    fun gridZoomFullScreenAndPanels() {
        open()
        click(R.id.textGridding)
        assertEquals(View.VISIBLE, v<View>(R.id.GridLy).visibility)
        click(R.id.GridSudoku)
        assertEquals(View.VISIBLE, v<View>(R.id.across1).visibility)
        click(R.id.textBin)
        assertEquals(View.VISIBLE, v<View>(R.id.parBinLy).visibility)
        assertEquals(View.GONE, v<View>(R.id.GridLy).visibility)
        // zoom2x marks itself selected and sets the player container's scaleX to 3.
        click(R.id.zoom2x)
        assertTrue(v<View>(R.id.zoom2x).isSelected)
        assertEquals(3f, v<View>(R.id.viewPlayerContainer).scaleX)

        click(R.id.fullBut)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.requestedOrientation)
        // The landscape configuration is delivered by hand, which makes the screen apply its
        // landscape layout and hide rbVideo.
        controller.configurationChange(Configuration(act.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(View.GONE, v<View>(R.id.rbVideo).visibility)
        click(R.id.viewControlBackLand)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.requestedOrientation)
    }

    @Test
    fun backgroundStopsCameraEventsAndHidesControlsForegroundRestartsThem() {
        open()
        waitFor { v<View>(R.id.viewAction).visibility == View.VISIBLE }
        // The process lifecycle is driven by hand: ON_START followed by ON_STOP puts the app in
        // the background, where the controls hide.
        val app = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        app.handleLifecycleEvent(Lifecycle.Event.ON_START)
        app.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        assertFalse(v<View>(R.id.viewAction).visibility == View.VISIBLE)
        assertFalse(v<View>(R.id.viewControlSett).visibility == View.VISIBLE)
        // An event that shows the controls in the foreground is pushed while in the background and
        // must change nothing.
        cam.pushEvent("{\"info\":{\"value\":1}}")
        later(200)
        // The number of event connections is noted so that returning to the foreground can be seen
        // as a new connection.
        val clients = cam.eventClients()
        assertFalse(v<View>(R.id.viewAction).visibility == View.VISIBLE)

        app.handleLifecycleEvent(Lifecycle.Event.ON_START)
        later(1000)
        waitFor { cam.eventClients() > clients && v<View>(R.id.viewAction).visibility == View.VISIBLE }
        // The process lifecycle is shared between tests, so it is stopped again before this test
        // ends.
        app.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    @Test
    fun settingsOpenWithTheModeAndAlbumOpensTheCameraAlbum() {
        open()
        click(R.id.viewControlSett)
        // The settings screen is started only after a delay, so 1600 ms of clock is run first.
        later(1600)
        var next = shadowOf(act).nextStartedActivity
        assertEquals(TestCamSettingActivityFirstGeneration::class.java.name, next.component!!.className)
        // The current mode travels as currMode: NORM_REC in video, PHOTO after switching to
        // preview.
        assertEquals("NORM_REC", next.getStringExtra("currMode"))
        click(R.id.rbPreview)
        settle()
        click(R.id.viewControlSett)
        later(1600)
        assertEquals("PHOTO", shadowOf(act).nextStartedActivity.getStringExtra("currMode"))

        click(R.id.viewCamFile)
        waitFor { later(100); shadowOf(act).peekNextStartedActivity() != null }
        next = shadowOf(act).nextStartedActivity
        assertEquals(SkipActivity2::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("startType", -1))
    }

    // ---- the rules the jobs rest on ----

    @Test
    fun batteryLevelMapsQuartersAndRejectsOutOfRange() {
        val vm = ControlFirstGenerationViewModel()
        // Each quarter maps to one level, 0..25 to 1 up to 76..100 to 4; the boundary pairs 25/26,
        // 50/51 and 75/76 are checked on both sides, and 101 must throw.
        assertEquals(listOf(1, 1, 2, 2, 3, 3, 4, 4), listOf(0, 25, 26, 50, 51, 75, 76, 100).map(vm::batteryToLevel))
        assertTrue(runCatching { vm.batteryToLevel(101) }.isFailure)
    }

    @Test
    fun resumeRestoresRecordingAndTimedShootingFromTheCamera() {
        open()
        hisi("workmodecmd?&-cmd=start") // the camera's own button, say, while the screen is away
        // Pausing and resuming makes the screen read the work state again, so it shows a recording
        // it did not start, with the timer counting from there.
        controller.pause().resume()
        settle()
        assertEquals(com.fendavel.resourcedidi.R.mipmap.shutter_record_stop, v<View>(R.id.viewAction).tag)
        assertEquals(View.VISIBLE, v<View>(R.id.recTime).visibility)
        later(1000)
        assertEquals("00:01", v<TextView>(R.id.recTime).text.toString())

        // Stop, switch to PHOTO and shoot leave the camera in a timed run, which the next resume
        // must show as rbPlan with 1/50; settle(2) lets one more coroutine stay active while the
        // run goes on.
        hisi("workmodecmd?&-cmd=stop"); hisi("setworkmode.cgi?&-workmode=PHOTO"); hisi("workmodecmd?&-cmd=shoot")
        controller.pause().resume()
        waitFor { later(1); v<View>(R.id.rbPlan).isSelected }
        settle(2)
        assertEquals(act.getString(R.string.text_tip_photoing, "1/50"), v<TextView>(R.id.planText).text.toString())
    }

    @Test
    fun intervalCounterEndsTheRunAfterTheLastShot() {
        // With 2 shots the count starts at 1/2 and the next second reaches the end, so after 1000
        // ms the progress hides, timerJob is cancelled and the mode buttons work again.
        cam.putCommParam("LAPSEQUANTILY", "2P")
        open()
        click(R.id.rbPlan)
        settle()
        click(R.id.viewAction)
        waitFor { v<View>(R.id.planText).visibility == View.VISIBLE }
        later(1000)
        assertEquals(View.GONE, v<View>(R.id.planText).visibility)
        assertTrue(vm().timerJob!!.isCancelled)
        assertTrue(v<View>(R.id.rbPreview).isEnabled)
    }
}
