/*
 * Drives MainActivity under Robolectric against a FakeCamera. The tests check which case
 * CaseManager detects when Wi-Fi comes up, which screen the connect button opens for each case,
 * the refusal path when no camera answers, and the cleanup when Wi-Fi is lost. Wi-Fi is never
 * real: the callbacks registered during setup are captured once and their onAvailable or onLost is
 * called by hand. wifiUp and tapConnect move the main looper's clock forward, then poll until the
 * view model's coroutines or the started-activity queue settle, so every assertion runs after the
 * asynchronous work has ended. CaseManager is global, so tearDown resets it on every path.
 */
package com.quatenor.ascy

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.viewModelScope
import app.camera.ChipType
import app.camera2.MStarCase
import app.casemanager.CaseManager
import com.quatenor.ascy.cmd.hisics.HiSiCase
import com.quatenor.svbonyastro.activity.ControlActivity
import com.quatenor.svbonyastro.activity.ControlActivityFirstGeneration
import com.quatenor.svbonyastro.activity.TestCamSettingActivity
import fakecamera.FakeCamera
import kotlinx.coroutines.Job
import navigation.IntentRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import testutil.startCamera
import testutil.stopAndReset
import testutil.waitFor
import java.time.Duration

/** The home screen finds, connects to and loses the camera, against the stand-in camera. */
@RunWith(RobolectricTestRunner::class)
class CameraConnectionTest {
    private val home = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = home.get()
    /** Right after setup only WifiStatusObserver's own Wi-Fi callback is registered. */
    private val wifi = shadowOf(activity.applicationContext.getSystemService(ConnectivityManager::class.java))
        .networkCallbacks.toList()
    /**
     * Set only by tests that start a camera; when it stays null, tearDown resets CaseManager
     * directly instead of through the camera.
     */
    private var cam: FakeCamera? = null
    private var control: ActivityController<TestCamSettingActivity>? = null

    @After
    fun tearDown() {
        // Closes the settings screen first, and only when a test opened one, so that its teardown
        // runs before the home screen's.
        control?.pause()?.stop()?.destroy()
        cam?.stopAndReset() ?: CaseManager.resetCase()
        home.pause().stop().destroy()
    }

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Wi-Fi comes up; MainActivity checks the camera 300 ms later. Returns when that check has ended. */
    private fun wifiUp() {
        // Every captured callback gets the same network, then the clock moves 2 s, well past the
        // 300 ms delay, so the check has been launched before the wait below.
        wifi.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        idleFor(2000)
        // The check runs in viewModelScope; once the scope's root Job has no children left, every
        // launched coroutine, probe requests included, has finished.
        waitFor { activity.viewModel.viewModelScope.coroutineContext[Job]!!.children.none() }
    }

    /** Taps goToDv and returns the screen it opens once the connection attempt has ended. */
    private fun tapConnect(): Intent {
        shadowOf(activity).clearNextStartedActivities() // the permission request of onStart
        val button = activity.findViewById<View>(R.id.goToDv)
        button.performClick()
        // During the attempt the button is disabled and dimmed to half alpha, and after one looper
        // turn a progress dialog shows.
        assertFalse(button.isEnabled)
        assertEquals(0.5f, button.alpha)
        idleFor(0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // 2300 ms of clock lets the attempt end; the button is enabled again before the next
        // screen is known.
        idleFor(2300)
        assertTrue(button.isEnabled)
        // The next activity may appear only after further work, so the queue is polled; peek
        // leaves the intent there for nextStartedActivity below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        idleFor(0)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun wifiUpDetectsAnMStarCamera() {
        cam = startCamera("mstar")
        wifiUp()
        assertTrue(CaseManager.currentCase is MStarCase)
    }

    @Test
    fun wifiUpDetectsAHiSiCameraAfterTheMStarProbe() {
        cam = startCamera("hisi")
        wifiUp()
        assertTrue(CaseManager.currentCase is HiSiCase)
        // The Config.cgi firmware query comes first and the getdeviceattr.cgi request follows; the
        // list pins both requests, their order and that no others were made.
        assertEquals(listOf("GET /cgi-bin/Config.cgi?action=get&property=Camera.Menu.FWversion",
            "GET /cgi-bin/hisnet/getdeviceattr.cgi?"), cam!!.requests())
    }

    @Test
    fun wifiUpWithNoCameraKeepsTheCase() {
        // No camera runs here, so detection finds nothing, and the case set beforehand must
        // survive as the very same instance, checked by identity.
        CaseManager.switchCase(ChipType.HiSi)
        val case = CaseManager.currentCase
        wifiUp()
        assertTrue(CaseManager.currentCase === case)
    }

    @Test
    fun connectingToAnMStarCameraOpensControlActivity() {
        cam = startCamera("mstar")
        CaseManager.switchCase(ChipType.MStar)
        assertEquals(ControlActivity::class.java.name, tapConnect().component!!.className)
    }

    @Test
    fun connectingToAHiSiCameraOpensTheFirstGenerationControl() {
        cam = startCamera("hisi")
        CaseManager.switchCase(ChipType.HiSi)
        assertEquals(ControlActivityFirstGeneration::class.java.name, tapConnect().component!!.className)
    }

    @Test
    fun connectionRefusedToastsAndOpensWifiSettings() {
        // No camera is started, so the attempt fails: the screen from IntentRouter.createIntent is
        // opened and the text_affirm_connect_device toast is shown.
        CaseManager.switchCase(ChipType.MStar)
        assertEquals(IntentRouter.createIntent().action, tapConnect().action)
        assertEquals(activity.getString(com.drameria.resourcelibrary.R.string.text_affirm_connect_device),
            ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wifiLostDropsTheCameraAndClosesTheSettingsScreen() {
        cam = startCamera("mstar")
        CaseManager.switchCase(ChipType.MStar)
        // The settings screen is built directly; losing Wi-Fi must clear the case to none, finish
        // this screen and toast text_lost_device.
        control = Robolectric.buildActivity(TestCamSettingActivity::class.java).setup()
        val settings = control!!.get()
        wifi.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        // idleFor(0) runs only what is already queued, so the loss must be handled with no delay
        // at all.
        idleFor(0)
        assertTrue(CaseManager.isNoneCase())
        assertTrue(settings.isFinishing)
        assertEquals(settings.getString(R.string.text_lost_device), ShadowToast.getTextOfLatestToast())
    }
}
