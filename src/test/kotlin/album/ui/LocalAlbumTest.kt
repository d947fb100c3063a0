/*
 * Robolectric tests of the phone album (SkipActivity startType 5) over FakeMediaStore. setUp
 * initialises MediaStorage and installs the store; tearDown clears it and resets SDK_INT. The
 * companion helpers open the album, show a tab and wait for its page to load, and find pages by
 * page id. They also lay out the list by hand so rows exist, and answer the confirm dialog and the
 * system delete request. Tests cover listing by type and date, cell reuse, the empty state, delete
 * through a system request or directly at API 29, share, preview and opening a file.
 */
package album.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import adapters.MediaFileAdapter
import app.media.AppMediaViewModel
import app.media.MediaActionEvent
import com.drameria.common.MediaStorage
import com.drameria.common.base.BaseApp
import com.drameria.common.tracker.ActivityTracker
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.Media
import com.quatenor.svbonyastro.activity.SkipActivity
import com.quatenor.svbonyastro.adapter.MediaFileItemView
import com.quatenor.svbonyastro.app.AppContext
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import testutil.FakeMediaStore
import testutil.FakeMediaStore.Companion.file
import testutil.waitFor
import com.drameria.resourcelibrary.R as ResR

/** The phone album: SkipActivity startType 5 (home screen's "local album") with its video and photo tabs. */
@RunWith(RobolectricTestRunner::class)
class LocalAlbumTest {
    private lateinit var store: FakeMediaStore

    @Before
    fun setUp() {
        MediaStorage.init(RuntimeEnvironment.getApplication())
        store = FakeMediaStore.install()
    }

    @After
    fun tearDown() {
        // Puts SDK_INT back so a test that lowers it does not leave it lowered for the next.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        ActivityTracker.activities.clear()
        FakeMediaStore.clear()
    }

    @Test
    fun tabsListTheDownloadedVideosAndPhotosGroupedByDate() {
        // Files in the "norm" and "emr" folders both list on the video tab and notes.txt is left
        // out; B's later date puts it first.
        file("norm", "A.mp4", "2024-05-01"); file("emr", "B.MP4", "2024-05-02"); file("norm", "notes.txt")
        file("photo", "C.jpg")
        val a = openAlbum()
        assertEquals(listOf("B.MP4", "A.mp4"), names(page(a, 0)))
        assertEquals(4, list(page(a, 0)).childCount) // a date header above each day
        tab(a, 1)
        assertEquals(1, a.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPagerView).currentItem)
        assertEquals(listOf("C.jpg"), names(page(a, 1)))
    }

    @Test
    fun aCellShowsItsOwnFileNameAndTimeAlsoWhenReused() {
        file("norm", "A.mp4")
        // Child 0 is the date header, so child 1 is the first cell.
        val cell = list(page(openAlbum(), 0)).getChildAt(1) as MediaFileItemView
        fun text(id: Int) = cell.findViewById<TextView>(id)
        assertEquals("A.mp4", text(R.id.viewFileName).text.toString())
        assertTrue(text(R.id.viewTime).isShown)
        // Rebinding with a Media that has no date must hide the time rather than keep the previous
        // row's.
        cell.bindData(Media().apply { path = "/sdcard/B.mp4"; fileName = "B.mp4" }) // reused for an undated file
        assertEquals("B.mp4", text(R.id.viewFileName).text.toString())
        assertFalse(text(R.id.viewTime).isShown)
    }

    @Test
    fun anEmptyFolderShowsTheEmptyState() {
        val a = openAlbum()
        assertTrue(page(a, 0).requireView().findViewById<View>(R.id.linearStateView).isShown)
    }

    /**
     * At the default SDK level, delete goes through a system request. Both files are requested and
     * still exist until FakeMediaStore confirms and RESULT_OK is returned; then the page empties
     * to its empty state.
     */
    @Test
    fun editSelectAllAndDeleteGoThroughTheSystemRequestTheUserConfirms() {
        val f1 = file("norm", "A.mp4"); val f2 = file("norm", "B.mp4")
        val a = openAlbum()
        click(a, R.id.viewEdit)
        assertTrue(a.findViewById<View>(R.id.viewDelete).isShown)
        assertTrue(list(page(a, 0)).getChildAt(1).findViewById<View>(R.id.viewCheckbox).isShown)
        click(a, R.id.viewSelectAll)
        click(a, R.id.viewDelete)
        confirmDialog(ResR.string.text_delet_file)
        assertEquals(2, store.requested.size)
        assertTrue(f1.exists())
        store.confirmDelete()
        answerSystemRequest(a, Activity.RESULT_OK)
        waitFor { names(page(a, 0)).isEmpty() }
        assertFalse(f1.exists() || f2.exists())
        assertTrue(page(a, 0).requireView().findViewById<View>(R.id.linearStateView).isShown)
        // the page's result leaves edit mode
        assertFalse(a.findViewById<View>(R.id.viewEdit).isSelected || a.findViewById<View>(R.id.viewDelete).isShown)
        assertTrue(a.findViewById<View>(R.id.rbPhoto).isEnabled)
    }

    @Test
    fun refusingTheSystemRequestKeepsTheFiles() {
        file("photo", "C.jpg")
        val a = openAlbum()
        tab(a, 1); click(a, R.id.viewEdit); click(a, R.id.viewSelectAll); click(a, R.id.viewDelete)
        confirmDialog(ResR.string.text_delet_file)
        answerSystemRequest(a, Activity.RESULT_CANCELED)
        assertEquals(listOf("C.jpg"), names(page(a, 1)))
    }

    /**
     * A photo page added on its own, not as the home album, gets a delete request the way its
     * preview posts it. After the user refuses, the file stays and homeMediaActionEvent asks the
     * home album to refresh.
     */
    @Test
    fun aRefusedDeleteOnAnAlbumPageOutsideTheHomeAlbumKeepsTheFileAndReloadsTheHomeAlbum() {
        val f = file("photo", "C.jpg")
        val a = Robolectric.buildActivity(SkipActivity::class.java).setup().get()
        val p = AlbumFragment.newInstance(ResR.string.text_album_photo, false)
        a.supportFragmentManager.beginTransaction().add(R.id.contentContain, p).commitNow()
        waitFor { names(p) == listOf("C.jpg") }
        val events = (a.application as BaseApp).getAppViewModelProvider().get(AppMediaViewModel::class.java)
        events.mediaActionEvent.value = MediaActionEvent.DeleteRequest(p.getPageId(), f.path).apply { isRemote = false } // as its preview sends it
        confirmDialog(ResR.string.text_delet_file)
        answerSystemRequest(a, Activity.RESULT_CANCELED)
        assertEquals(listOf("C.jpg"), names(p))
        waitFor { events.homeMediaActionEvent.value is MediaActionEvent.RefreshFileEvent } // the home album reloads 1.5 s later
    }

    @Test
    fun onAndroid10TheSelectedFileIsDeletedDirectly() {
        // At API 29 no IntentSender request is made and only the selected file is deleted.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 29)
        val f1 = file("norm", "A.mp4", "2024-05-02"); val f2 = file("norm", "B.mp4")
        val a = openAlbum()
        click(a, R.id.viewEdit)
        // A.mp4 has the later date, so it is newest and comes right after the first header.
        list(page(a, 0)).getChildAt(1).performClick() // A.mp4, the newest
        click(a, R.id.viewDelete)
        confirmDialog(ResR.string.text_delet_file)
        assertNull(shadowOf(a).lastIntentSenderRequest)
        assertFalse(f1.exists())
        assertTrue(f2.exists())
        assertEquals(listOf("B.mp4"), names(page(a, 0)))
    }

    @Test
    fun shareSendsTheSelectedFileToTheSystemChooser() {
        file("norm", "A.mp4", "2024-05-02"); file("norm", "B.mp4")
        val a = openAlbum()
        click(a, R.id.viewEdit)
        // Two dates give header, A.mp4, header, B.mp4, so child 3 is B.mp4.
        list(page(a, 0)).getChildAt(3).performClick() // B.mp4
        click(a, R.id.viewShare)
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(store.shareUri("B.mp4"), send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun aTapOpensThePreviewWithThePagesList() {
        file("photo", "C.jpg", "2024-05-02"); file("photo", "D.jpg")
        val a = openAlbum()
        tab(a, 1)
        // D.jpg is child 3 and index 1 of the page's two items, so the preview intent carries
        // startType 6, selectedIndex 1 and both items.
        list(page(a, 1)).getChildAt(3).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(6, intent.getIntExtra("startType", 0))
        assertEquals(1, intent.getIntExtra("selectedIndex", -1))
        assertEquals(2, intent.getParcelableArrayListExtra<android.os.Parcelable>("mediaList")!!.size)
    }

    @Test
    fun anEmptyPathListsAllMediaAndOnlyAStoredFileOpensInAViewer() {
        val c = file("photo", "C.jpg"); file("norm", "A.mp4")
        // An empty path lists every image in the store; the video is not among them.
        assertEquals(listOf("C.jpg"), app.media.MediaQuery(RuntimeEnvironment.getApplication()).listImages("").map { it.name })
        val a = openAlbum()
        // A path with no stored file starts nothing, while the stored file opens with its share
        // Uri as the intent data.
        app.util.MediaFileHelper.openFile(a, java.io.File(c.parentFile, "none.jpg").path, false)
        assertNull(shadowOf(a).nextStartedActivity)
        app.util.MediaFileHelper.openFile(a, c.path, false)
        assertEquals(store.shareUri("C.jpg"), shadowOf(a).nextStartedActivity.data.toString())
    }

    companion object {
        /**
         * Showing tab 0 right away makes its page load.
         */
        fun albumController(): ActivityController<SkipActivity> = Robolectric.buildActivity(SkipActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SkipActivity::class.java).putExtra("startType", 5)).setup().also { tab(it.get(), 0) }

        fun openAlbum(): SkipActivity = albumController().get()

        /** Shows the tab and waits for its page, which loads when first shown. */
        fun tab(a: SkipActivity, tab: Int) {
            a.findViewById<View>(if (tab == 0) R.id.rbNormal else R.id.rbPhoto).performClick()
            // Ready when the album's child fragment manager holds both pages and this page's
            // loading view is hidden.
            waitFor { a.supportFragmentManager.fragments.first().childFragmentManager.fragments.size == 2 &&
                !page(a, tab).requireView().findViewById<View>(R.id.viewLoading).isShown }
        }

        /**
         * Pages are told apart by getPageId(), the video or photo string id.
         */
        fun page(a: SkipActivity, tab: Int): AlbumFragment = a.supportFragmentManager.fragments.first().childFragmentManager
            .fragments.filterIsInstance<AlbumFragment>()
            .first { it.getPageId() == (if (tab == 0) ResR.string.text_album_video else ResR.string.text_album_photo) }

        fun list(p: AlbumFragment): RecyclerView = p.requireView().findViewById<RecyclerView>(R.id.viewRecyclerView).apply {
            // Measured and laid out at 1080 by 4000 px so getChildAt has views, tall enough for
            // every row these tests create.
            measure(0, 0); layout(0, 0, 1080, 4000)
        }

        /**
         * Reads the adapter's items rather than views, so it sees every file, not only laid-out
         * rows.
         */
        fun names(p: AlbumFragment) = (list(p).adapter as MediaFileAdapter).getAllItems().map { it.mediaItemFileName }

        fun click(a: Activity, id: Int) {
            a.findViewById<View>(id).performClick()
            waitFor { true }
        }

        /**
         * Checks that the latest dialog shows the expected message before confirming, so a
         * different dialog fails here.
         */
        fun confirmDialog(message: Int) {
            val d = ShadowDialog.getLatestDialog()
            val msg = d.findViewById<android.widget.TextView>(R.id.viewDialogMsg).text.toString()
            assertEquals(d.context.getString(message), msg)
            d.findViewById<View>(com.renvofen.device_case_app.R.id.viewActionConfirm).performClick()
            waitFor { true }
        }

        fun answerSystemRequest(a: Activity, result: Int) {
            waitFor { shadowOf(a).lastIntentSenderRequest != null }
            // Feeds the result back under the request's own code, as the system would after the
            // user answers.
            shadowOf(a).callOnActivityResult(shadowOf(a).lastIntentSenderRequest.requestCode, result, null)
            waitFor { true }
        }
    }
}
