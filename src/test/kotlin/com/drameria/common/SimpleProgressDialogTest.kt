package com.drameria.common

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs showMessage and showLoading each on two screens in turn, reading the package's dialog field
 * to check which dialog is up. It also checks which timeout fires.
 */
@RunWith(RobolectricTestRunner::class)
class SimpleProgressDialogTest {
    private fun screen() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** A second screen's loading dialog takes the place of the first screen's, whose timeout it keeps. */
    @Test
    fun aSecondScreenDismissesTheFirstScreensDialogAndKeepsItsOwnTimeout() {
        for (show in listOf<(AppCompatActivity, () -> Unit) -> Unit>(
            { screen, block -> showMessage(screen, block, "wait") },
            { screen, block -> showLoading(screen, block) })) {
            show(screen()) {}
            // Kept before the second call, because the field then moves to the second dialog.
            val first = dialog!!
            var timedOut = false
            // Only this second call's block records the timeout.
            show(screen()) { timedOut = true }
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(first.isShowing)
            assertTrue(dialog!!.isShowing)
            // 31 seconds of looper time runs past the timeout, so its block runs and the second
            // dialog is dismissed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            assertTrue(timedOut)
            assertFalse(dialog!!.isShowing)
        }
    }
}
