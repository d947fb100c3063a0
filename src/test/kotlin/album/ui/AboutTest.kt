/*
 * Robolectric tests of the About page, opened through SkipActivity with startType 7. Fields plant
 * 3000 bytes in the internal cache and 2000 in the external one, then build the activity; JUnit
 * makes a new instance per test, so each test starts from fresh files and a fresh page. The tests
 * check the shown total, clear-after-confirm with its toast, cancel, and the back button. tearDown
 * empties ActivityTracker's list so activities from one test do not carry into the next.
 */
package album.ui

import android.content.Intent
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import com.drameria.common.tracker.ActivityTracker
import com.quatenor.ascy.R
import com.quatenor.svbonyastro.activity.SkipActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testutil.waitFor
import java.io.File

/** About: SkipActivity startType 7 (home screen's "more"). */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A nested file checks that the size walks subfolders and that clearing removes them; its 3000
     * bytes plus the 2000 below give the 5000 expected.
     */
    private val cached = File(app.cacheDir, "glide/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3000)) }
    private val cachedOutside = File(app.externalCacheDir, "b.bin").apply { writeBytes(ByteArray(2000)) }
    private val activity = Robolectric.buildActivity(SkipActivity::class.java,
        Intent(app, SkipActivity::class.java).putExtra("startType", 7)).setup().get()

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @After
    fun tearDown() = ActivityTracker.activities.clear()

    @Test
    fun showsTheCacheSizeOfBothCacheFoldersAndTheVersion() {
        assertEquals(Formatter.formatFileSize(app, 5000), text(R.id.cacheText))
        assertTrue(text(R.id.viewVersion).startsWith("Version"))
    }

    @Test
    fun clearCacheAsksThenClearsAndShowsTheNewSize() {
        activity.findViewById<View>(R.id.text_clear_cache).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.viewActionConfirm).performClick()
        // Clearing ends asynchronously, so the test polls until the label shows the size of zero
        // bytes.
        waitFor { text(R.id.cacheText) == Formatter.formatFileSize(app, 0) }
        assertEquals(app.getString(R.string.text_clear_success), ShadowToast.getTextOfLatestToast())
        assertFalse(cached.exists() || cachedOutside.exists())
        // Only the contents go; the cache folder itself must remain.
        assertTrue(app.cacheDir.exists())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelKeepsTheCache() {
        activity.findViewById<View>(R.id.text_clear_cache).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.viewActionCancel).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(cached.exists())
    }

    @Test
    fun backLeavesThePage() {
        activity.findViewById<View>(R.id.viewBack).performClick()
        assertTrue(activity.isFinishing)
    }
}
