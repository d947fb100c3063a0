/*
 * Checks the home screen's four buttons and its permission flow under Robolectric, with a freshly
 * set-up MainActivity for each test. Setup already runs onStart, which asks for permissions, so
 * the permission tests read that request from the shadow instead of triggering it. They then
 * answer it by calling onRequestPermissionsResult directly with all-granted or all-denied results.
 */
package com.quatenor.ascy

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import com.drameria.common.MediaStorage
import com.quatenor.svbonyastro.activity.SkipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun startsOnHomeWithItsFourButtons() {
        for (id in intArrayOf(R.id.goToDv, R.id.goToWifi, R.id.albumLocal, R.id.homeMore)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
    }

    @Test
    fun wifiButtonOpensSystemWifiSettings() {
        click(R.id.goToWifi)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun localAlbumAndMoreOpenSkipActivityWithTheirPage() {
        // Both buttons open SkipActivity and differ only in the startType extra, 5 and 7; the
        // default of -1 makes a missing extra fail the check.
        for ((button, page) in listOf(R.id.albumLocal to 5, R.id.homeMore to 7)) {
            click(button)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(SkipActivity::class.java.name, intent.component!!.className)
            assertEquals(page, intent.getIntExtra("startType", -1))
        }
    }

    @Test
    fun missingPermissionsAreRequestedAndGrantSetsUpMediaStorage() {
        // The request was made during setup; its code 6 is passed back unchanged when answering.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(6, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        activity.onRequestPermissionsResult(6, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // No assertion follows: the test relies on this call returning without throwing once the
        // grant has been handled.
        MediaStorage.getMediaUri("/none.jpg")
    }

    @Test
    fun aDenialOpensAppSettingsOnceAndNotAgainOnReturn() {
        val request = shadowOf(activity).lastRequestedPermission
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(6, request.requestedPermissions, denied)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // back from settings the request is made again, and a permanent denial answers at once
        activity.onRequestPermissionsResult(6, request.requestedPermissions, denied)
        // nextStartedActivity may be null here, hence the safe call; the check is only that app
        // settings were not opened a second time.
        assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity?.action)
    }
}
