/*
 * Drives the current camera settings screen under Robolectric against a fake MStar camera whose
 * card is a temporary directory. open fakes the phone's Wi-Fi link to the camera's network,
 * switches the case to MStar and waits until the OSD label is filled, which the tests take as
 * loading being done. Tests then tap rows, option items and dialogs. They poll with until, which
 * advances the main looper 100 ms per try, until the camera's stored menu and app values, the
 * marks, the labels or the latest toast show the outcome. close destroys the screen before the
 * camera is stopped and reset.
 */
package com.quatenor.svbonyastro.activity

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.camera.ChipType
import app.casemanager.CaseManager
import com.drameria.common.net.wifi.WifiStatusObserver
import com.quatenor.ascy.R
import fakecamera.FakeCamera
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import testutil.startCamera
import testutil.stopAndReset
import testutil.waitFor
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestCamSettingActivityTest {
    private val sd = Files.createTempDirectory("sd")
    /**
     * The MStar case is switched in open, after each test has put its values on the camera, not
     * here.
     */
    private val cam: FakeCamera = startCamera("mstar", sd)
    private lateinit var ctl: ActivityController<TestCamSettingActivity>
    /**
     * A getter, so each use reads the controller's current activity.
     */
    private val act get() = ctl.get()

    /** Opens the screen once the camera holds its values; the phone is on the camera's Wi-Fi. */
    private fun open() {
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        // This SSID is the one the Wi-Fi row shows and the Wi-Fi dialog prefills as the name.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("FAKECAM-MSTAR") })
        CaseManager.switchCase(ChipType.MStar)
        ctl = Robolectric.buildActivity(TestCamSettingActivity::class.java).setup()
        // An empty OSD label means loading has not reached it yet; the missing-parameter test
        // relies on the OSD value still loading after an earlier one fails.
        until { text(R.id.v12OSD).isNotEmpty() }
    }

    @After
    fun close() {
        // Destroys the screen, then stops and resets the camera.
        ctl.pause().stop().destroy()
        cam.stopAndReset()
    }

    /** Lets the screen's 500 ms pauses pass while waiting. */
    private fun until(done: () -> Boolean) = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }
    private fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) = act.findViewById<View>(id).performClick()
    private fun marked(id: Int) = act.findViewById<View>(id).isSelected
    /**
     * Null when no toast has been shown yet.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun edit(d: android.app.Dialog, id: Int, s: String) = d.findViewById<EditText>(id).setText(s)

    @Test
    fun openPutsCameraInSettingsModeAndShowsItsValues() {
        cam.putMenu("Camera.Menu.LoopingVideo", "10MIN"); cam.putMenu("Camera.Menu.Parking", "Middle")
        cam.putMenu("Camera.Menu.SoundRecord", "OFF"); cam.putAppParam("rec_resolution", "1")
        cam.putAppParam("light_fre", "1"); cam.putAppParam("osd", "0")
        open()
        // Opening the screen switches the camera's UI mode to SETTING.
        assertEquals("SETTING", cam.menu("Camera.Menu.UIMode"))
        // rec_resolution 1 reads 1440*1080 4:3, light_fre 1 reads 60Hz, and osd 0 shows as off.
        val shown = listOf(R.id.v1, R.id.v2, R.id.v3, R.id.v4, R.id.v11Light, R.id.v12OSD, R.id.CardSpaceText, R.id.dvrverText, R.id.v7).map(::text)
        assertEquals(listOf("1440*1080 4:3", act.getString(R.string.text_10min), act.getString(R.string.text_mid),
            act.getString(R.string.text_off), "60Hz", act.getString(R.string.text_off), "32GB/32GB", "FAKE-1.0.0", "FAKECAM-MSTAR"), shown)
        // The marks follow the same values: the second resolution row, 10MIN, Middle, sound off,
        // 60Hz and the OSD off item.
        for (id in listOf(R.id.lyc12, R.id.lyc21, R.id.lyc33, R.id.lyc41, R.id.lycItemC2, R.id.ly2OSDItemC2)) assertTrue(marked(id))
    }

    @Test
    fun eachOptionRowSetsItsValueAndMovesTheMark() {
        open()
        // group opener, label, then per row: row, mark, option text, the camera's value after the click
        class Row(val row: Int, val mark: Int, val option: Int, val expect: String)
        // Each group pairs the rows to tap with a reader of the camera value those rows write; the
        // OSD group lists only its off item, because the on item opens a text dialog, which the
        // OSD tests cover.
        val groups = listOf(
            Triple(R.id.ly1, R.id.v1, listOf(Row(R.id.ly12, R.id.lyc12, R.id.lyt12, "1"), Row(R.id.ly1080x1080, R.id.lyc1080x1080, R.id.lyt1080x1080, "2"), Row(R.id.ly11, R.id.lyc11, R.id.lyt11, "0"))) to { cam.appParam("rec_resolution") },
            Triple(R.id.ly2, R.id.v2, listOf(Row(R.id.ly21, R.id.lyc21, R.id.lyt21, "10MIN"), Row(R.id.ly22, R.id.lyc22, R.id.lyt22, "30MIN"), Row(R.id.ly20, R.id.lyc20, R.id.lyt20, "5MIN"))) to { cam.menu("Camera.Menu.LoopingVideo") },
            Triple(R.id.ly3, R.id.v3, listOf(Row(R.id.ly32, R.id.lyc32, R.id.lyt32, "Low"), Row(R.id.ly33, R.id.lyc33, R.id.lyt33, "Middle"), Row(R.id.ly34, R.id.lyc34, R.id.lyt34, "High"), Row(R.id.ly31, R.id.lyc31, R.id.lyt31, "OFF"))) to { cam.menu("Camera.Menu.Parking") },
            Triple(R.id.ly4, R.id.v4, listOf(Row(R.id.ly41, R.id.lyc41, R.id.lyt41, "OFF"), Row(R.id.ly42, R.id.lyc42, R.id.lyt42, "ON"))) to { cam.menu("Camera.Menu.SoundRecord") },
            Triple(R.id.ly11Light, R.id.v11Light, listOf(Row(R.id.ly11Item2, R.id.lycItemC2, R.id.lyt11ItemText2, "1"), Row(R.id.ly11Item1, R.id.lycItemC1, R.id.lyt11ItemText1, "0"))) to { cam.appParam("light_fre") },
            Triple(R.id.ly12OSD, R.id.v12OSD, listOf(Row(R.id.ly12OSDItem2, R.id.ly2OSDItemC2, R.id.lyt12OSDItemText2, "0"))) to { cam.appParam("osd") })
        // A group's opener is clicked once, then every row in turn.
        for ((g, value) in groups) {
            val (opener, label, rows) = g
            click(opener)
            for (r in rows) {
                click(r.row)
                // Waits for both the mark and the camera's value, since neither is set the moment
                // the click returns.
                until { marked(r.mark) && value() == r.expect }
                // Exactly one mark in the group is set after each pick, so the old mark has been
                // cleared.
                assertEquals(listOf(r.mark), rows.map { it.mark }.filter(::marked))
                // The group label takes the chosen option's own text.
                assertEquals(text(r.option), text(label))
            }
        }
    }

    @Test
    fun refusedValueKeepsTheOldMark() {
        open()
        // With the camera stopped, the write of 30MIN is refused.
        cam.stop()
        click(R.id.ly2); click(R.id.ly22)
        until { toast() == act.getString(R.string.text_sett_error) }
        // An extra second lets any late update land before the marks are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The 5MIN row shown on open keeps its mark, and the label keeps its text.
        assertTrue(marked(R.id.lyc20)); assertFalse(marked(R.id.lyc22))
        assertEquals(act.getString(R.string.text_5min), text(R.id.v2))
    }

    @Test
    fun osdOnAsksForTheTextAndSendsIt() {
        cam.putAppParam("osd", "0")
        open()
        // Opens the OSD group and picks the on item.
        click(R.id.ly12OSD); click(R.id.ly12OSDItem1)
        until { marked(R.id.lyOSDItemC1) }
        // The on value is written before any text is entered, and the off mark is cleared.
        assertEquals("1", cam.appParam("osd")); assertFalse(marked(R.id.ly2OSDItemC2))
        // The on item brings up a text dialog, which is the latest one shown.
        val d = ShadowDialog.getLatestDialog()
        edit(d, R.id.viewEnterOsd, "M31 Andromeda")
        d.findViewById<View>(R.id.viewActionConfirm).performClick()
        until { cam.appParam("textosd") == "M31 Andromeda" }
        // The dialog closes once the text has been sent.
        assertFalse(d.isShowing)
    }

    @Test
    fun formatSdCardAfterConfirm() {
        Files.writeString(sd.resolve("FILE1.MP4"), "x")
        open()
        // ly5 opens the confirm dialog held in sdDialog; the file stays until the confirm.
        click(R.id.ly5)
        assertTrue(act.sdDialog.isShowing)
        assertEquals(act.getString(R.string.text_format_tf), act.sdDialog.findViewById<TextView>(R.id.viewDialogTitle)!!.text.toString())
        act.sdDialog.findViewById<View>(R.id.viewActionConfirm)!!.performClick()
        until { toast() == act.getString(R.string.text_format_success) }
        // Confirming removes the file from the card directory.
        assertFalse(Files.exists(sd.resolve("FILE1.MP4")))
        assertFalse(act.sdDialog.isShowing)
    }

    @Test
    fun sdOutAndInEventsDisableAndEnableTheCardRows() {
        open()
        // Starts the camera event stream that carries the card events.
        runBlocking { CaseManager.currentCase.startCameraEvent() }
        // Waits until the fake camera has an event client, so the card removal below is not sent
        // before anyone listens.
        until { cam.eventClients() > 0 }
        // ly5 opens the format dialog, so the test can check that pulling the card closes it.
        click(R.id.ly9); click(R.id.ly5)
        cam.setSdCard(false)
        // Removing the card disables both card rows, dims t5 to half alpha and hides ly999.
        until { !act.findViewById<View>(R.id.t5).isEnabled }
        assertFalse(act.findViewById<View>(R.id.t9).isEnabled)
        assertEquals(0.5f, act.findViewById<View>(R.id.t5).alpha)
        assertEquals(View.GONE, act.findViewById<View>(R.id.ly999).visibility)
        assertFalse(act.sdDialog.isShowing)
        // without a card the format is refused before any format command
        click(R.id.ly5); act.sdDialog.findViewById<View>(R.id.viewActionConfirm)!!.performClick()
        until { toast() == act.getString(R.string.text_format_fail) }
        // No request with the SD0 format value reached the camera.
        assertFalse(cam.requests().any { it.contains("SD0&value=format") })
        cam.setSdCard(true)
        // Putting the card back enables both rows and restores full alpha.
        until { act.findViewById<View>(R.id.t5).isEnabled && act.findViewById<View>(R.id.t9).isEnabled }
        assertEquals(1f, act.findViewById<View>(R.id.t9).alpha)
    }

    /** Opens the Wi-Fi dialog, fills it and confirms; returns the dialog. */
    private fun wifi(name: String?, password: String): android.app.Dialog {
        click(R.id.ly7)
        val d = ShadowDialog.getLatestDialog()
        // A null name leaves the name the dialog prefilled.
        if (name != null) edit(d, R.id.eteifiname, name)
        edit(d, R.id.etwifipassw, password)
        d.findViewById<View>(R.id.viewActionConfirm).performClick()
        return d
    }

    @Test
    fun wifiNameAndPasswordAreSent() {
        open()
        // The name is left as prefilled, so the camera's SSID stays the phone's current one.
        val d = wifi(null, "secret123")
        until { cam.menu("Net.WIFI_AP.CryptoKey") == "secret123" }
        assertEquals("FAKECAM-MSTAR", cam.menu("Net.WIFI_AP.SSID"))
        // Success is reported as taking effect after a restart, and the dialog closes.
        until { toast() == act.getString(R.string.text_success_restart_to_take_effect) }
        assertFalse(d.isShowing)
    }

    @Test
    fun wifiDialogChecksBothFieldsAndTheirLengths() {
        open()
        // An empty name or password, a password of 7 or 17 characters, and a name of 2 or 23
        // characters are each refused with their own message; with the accepted cases below, names
        // run from 3 to 22 characters and passwords from 8 to 16.
        val cases = listOf("" to "secret123" to R.string.text_pls_input_wifi, "MyCam" to "" to R.string.text_pls_input_wifi,
            "MyCam" to "1234567" to R.string.text_pls_wifi_password_8, "MyCam" to "12345678901234567" to R.string.text_pls_wifi_password_8,
            "ab" to "secret123" to R.string.text_pls_wifi_ssid_22, "a".repeat(23) to "secret123" to R.string.text_pls_wifi_ssid_22)
        for ((input, message) in cases) {
            // Clears earlier toasts, so the wait sees only this case's message.
            ShadowToast.reset()
            val d = wifi(input.first, input.second)
            until { toast() == act.getString(message) }
            // A refused entry leaves the dialog open, so it is dismissed by hand before the next
            // case.
            assertTrue(d.isShowing); d.dismiss()
        }
        // None of the refused entries reached the camera, whose key is still 12345678.
        assertEquals("12345678", cam.menu("Net.WIFI_AP.CryptoKey"))
        // The bounds themselves are accepted: a 3-character name with an 8-character password, and
        // a 22-character name with a 16-character password.
        for ((name, password) in listOf("abc" to "12345678", "b".repeat(22) to "1234567890123456")) {
            wifi(name, password)
            until { cam.menu("Net.WIFI_AP.SSID") == name && cam.menu("Net.WIFI_AP.CryptoKey") == password }
        }
    }

    @Test
    fun wifiAndOsdTextsWithQuerySignsAreStoredWhole() {
        cam.putAppParam("osd", "0")
        open()
        // &, #, = and spaces would split or cut a query string if sent raw; the camera must
        // receive both texts whole.
        wifi("My Cam&1", "pa#ss=w 1")
        until { cam.menu("Net.WIFI_AP.SSID") == "My Cam&1" && cam.menu("Net.WIFI_AP.CryptoKey") == "pa#ss=w 1" }
        click(R.id.ly12OSD); click(R.id.ly12OSDItem1)
        until { marked(R.id.lyOSDItemC1) }
        val d = ShadowDialog.getLatestDialog()
        edit(d, R.id.viewEnterOsd, "M31 #2 & M32")
        d.findViewById<View>(R.id.viewActionConfirm).performClick()
        until { cam.appParam("textosd") == "M31 #2 & M32" }
    }

    @Test
    fun aParameterTheCameraLacksLeavesItsRowAndTheRestStillLoads() {
        cam.putAppParam("light_fre", null) // the camera answers {"info":"fail"}
        cam.putAppParam("osd", "1")
        open()
        // The OSD value still loads after the light value fails, and the light label stays empty.
        assertEquals(act.getString(R.string.text_on), text(R.id.v12OSD))
        assertEquals("", text(R.id.v11Light))
    }

    @Test
    fun factoryResetAfterConfirm() {
        cam.putMenu("Camera.Menu.LoopingVideo", "30MIN")
        open()
        // The reset confirm uses the same sdDialog as the format, with its own title.
        click(R.id.ly10)
        assertEquals(act.getString(R.string.text_per_reset), act.sdDialog.findViewById<TextView>(R.id.viewDialogTitle)!!.text.toString())
        act.sdDialog.findViewById<View>(R.id.viewActionConfirm)!!.performClick()
        until { toast() == act.getString(R.string.text_rest_success) }
        // The reset brings the loop length from 30MIN back to 5MIN.
        assertEquals("5MIN", cam.menu("Camera.Menu.LoopingVideo"))
        assertFalse(act.sdDialog.isShowing)
    }

    @Test
    fun factoryResetFailureShowsTextFail() {
        open()
        // With the camera stopped, the reset reports text_fail.
        cam.stop()
        click(R.id.ly10); act.sdDialog.findViewById<View>(R.id.viewActionConfirm)!!.performClick()
        until { toast() == act.getString(R.string.text_fail) }
    }

    @Test
    fun lostWifiClosesTheScreen() {
        open()
        // Registers the observer on this screen, so it hears network changes.
        WifiStatusObserver.instance.init(act)
        val cm = act.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Every registered network callback is told the network is lost.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        until { act.isFinishing }
        // The screen reports the lost device as it closes.
        assertEquals(act.getString(R.string.text_lost_device), toast())
    }

    @Test
    fun backClosesTheScreen() {
        open()
        click(R.id.viewBack)
        // Back finishes the screen at once, with no waiting.
        assertTrue(act.isFinishing)
    }
}
