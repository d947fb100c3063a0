/*
 * Drives the phone album's previews end to end under Robolectric. Each test seeds a fake media
 * store with three photos and two videos, taps a file in the album, and checks the SkipActivity
 * the tap starts. The open helper taps a row, takes the intent the album started, stops the album
 * with saved state, and builds the preview from that intent, so the album can still be checked
 * after deletes. Other tests host the preview fragments by themselves. Small view helpers read the
 * title, playlist rows, current player item, shared URI or app-wide media event.
 */
package album.ui

import album.ui.LocalAlbumTest.Companion.answerSystemRequest
import album.ui.LocalAlbumTest.Companion.click
import album.ui.LocalAlbumTest.Companion.confirmDialog
import album.ui.LocalAlbumTest.Companion.list
import album.ui.LocalAlbumTest.Companion.names
import album.ui.LocalAlbumTest.Companion.albumController
import album.ui.LocalAlbumTest.Companion.page
import album.ui.LocalAlbumTest.Companion.tab
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.media.AppMediaViewModel
import app.media.MediaActionEvent
import com.drameria.common.MediaStorage
import com.drameria.common.base.BaseApp
import com.drameria.common.ex.lastClickTimes
import com.drameria.common.tracker.ActivityTracker
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.Media
import com.quatenor.ascy.cmd.case_.MediaItem
import com.quatenor.svbonyastro.activity.SkipActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.FakeMediaStore
import testutil.FakeMediaStore.Companion.file
import testutil.waitFor
import com.drameria.resourcelibrary.R as ResR

/** The previews a tap in the phone album opens: SkipActivity 6 (photo) and 4 (video), over the album. */
@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var store: FakeMediaStore
    /**
     * Set by open, so tests can check the backgrounded album's lists after acting in the preview.
     */
    private lateinit var album: SkipActivity

    @Before
    fun setUp() {
        MediaStorage.init(app)
        store = FakeMediaStore.install()
        // Photos fill tab 1, listed newest first as C, D, E; tests tap them by that index.
        file("photo", "C.jpg", "2024-05-03"); file("photo", "D.jpg", "2024-05-02"); file("photo", "E.jpg", "2024-05-01")
        // Videos fill tab 0 as A then B, so A has no previous video and B no next one.
        file("norm", "A.mp4", "2024-05-02"); file("norm", "B.mp4", "2024-05-01")
    }

    @After
    fun tearDown() {
        // Drops the activities this test registered, so the next test starts with none tracked.
        ActivityTracker.activities.clear()
        FakeMediaStore.clear()
        lastClickTimes.clear() // the clock starts over each test; an earlier tap would hold back this test's first one
    }

    /** Taps the [index]th file of the album's tab and opens what the tap starts, the album going to the background. */
    private fun open(tab: Int, index: Int): SkipActivity {
        val c = albumController()
        album = c.get()
        tab(album, tab)
        // Rows sit at every second child from child 1, so index 0 taps child 1 and index 2 taps
        // child 5.
        list(page(album, tab)).getChildAt(2 * index + 1).performClick()
        // Robolectric only records the start, so the preview is built below from this recorded
        // intent.
        val intent = shadowOf(album).nextStartedActivity
        // Pauses, saves and stops the album as a real launch would, leaving it alive for later
        // checks of its lists.
        c.pause().saveInstanceState(Bundle()).stop()
        return Robolectric.buildActivity(SkipActivity::class.java, intent).setup().get().also { waitFor { true } }
    }

    /** Shows [f] by itself in a SkipActivity. */
    private fun host(f: Fragment): SkipActivity = Robolectric.buildActivity(SkipActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(R.id.contentContain, f).commitNow()
        waitFor { true }
    }
    /**
     * Latest value of the app-wide AppMediaViewModel's media action event; fragments opened by a
     * path post their share and delete requests here.
     */
    private fun event() = (app as BaseApp).getAppViewModelProvider().get(AppMediaViewModel::class.java).mediaActionEvent.value

    private fun title(a: Activity) = a.findViewById<TextView>(R.id.viewTitle).text.toString()
    /**
     * Measures the list and lays it out at 1000 by 100, so its rows exist before getChildAt reads
     * them.
     */
    private fun rows(a: Activity) = a.findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).apply { measure(0, 0); layout(0, 0, 1000, 100) }
    private fun selected(a: Activity, i: Int) = rows(a).getChildAt(i).findViewById<View>(R.id.viewSelectedFrame).isShown
    /**
     * File name of the item the player holds; each !! fails the test when no player or item is
     * set.
     */
    private fun playing(a: Activity) = a.findViewById<PlayerView>(R.id.viewPlayer).player!!.currentMediaItem!!.localConfiguration!!.uri.lastPathSegment
    /**
     * The application's next started intent wraps the send intent in EXTRA_INTENT, as a chooser
     * does, and the file's URI is in that intent's EXTRA_STREAM.
     */
    private fun shared(): String? = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        .getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.toString()

    @Test
    fun photoPreviewSwipesFollowsItsPlaylistRotatesAndGoesFullScreen() {
        // Index 1 of the photo tab is D, so the preview opens on the middle photo of its
        // three-item playlist.
        val p = open(1, 1)
        assertEquals("D.jpg", title(p))
        val pager = p.findViewById<ViewPager2>(R.id.viewPager2)
        pager.currentItem = 2
        waitFor { title(p) == "E.jpg" }
        // The playlist marks row 2, the page the pager moved to.
        assertTrue(selected(p, 2))
        // Tapping a playlist row moves the pager, the reverse of the previous step.
        rows(p).getChildAt(0).performClick()
        waitFor { pager.currentItem == 0 && title(p) == "C.jpg" }
        click(p, R.id.viewRotationDegree)
        // Child 0 of ViewPager2 is its inner RecyclerView, and adapter position 0 is the photo now
        // shown.
        val photo = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(90f, photo.rotation)
        click(p, R.id.viewFullScreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.requestedOrientation)
        // In full screen, the first back only returns to portrait; the second closes the preview.
        click(p, R.id.viewBack)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, p.requestedOrientation)
        assertFalse(p.isFinishing)
        click(p, R.id.viewBack)
        assertTrue(p.isFinishing)
    }

    @Test
    fun rotationStaysOnTheRotatedPhoto() {
        // Opens on C, the first photo, which is turned before the drag.
        val p = open(1, 0)
        click(p, R.id.viewRotationDegree)
        val pager = p.findViewById<ViewPager2>(R.id.viewPager2)
        pager.beginFakeDrag()
        pager.fakeDragBy(-100f) // the next photo slides in
        // The neighbour the drag brings in keeps rotation 0, so the turn stays on the photo that
        // was rotated.
        assertEquals(0f, (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.rotation)
        pager.endFakeDrag()
    }

    @Test
    fun photoPreviewsOpenOnAnEmptyList() {
        // Started with type 6 and no list, the photo preview still opens, with an empty title.
        val p = Robolectric.buildActivity(SkipActivity::class.java, Intent(app, SkipActivity::class.java).putExtra("startType", 6)).setup().get()
        assertEquals("", title(p))
        // The landscape fragment, given an empty list, also shows an empty title.
        assertEquals("", title(host(LandscapePhotoPreviewFragment.newInstance(arrayListOf(), 0, -1, false, false))))
    }

    @Test
    fun deletingInThePhotoPreviewRemovesThePhotoThereAndInTheAlbum() {
        val p = open(1, 0)
        // The delete passes an app dialog, the store's confirmation and a system request answered
        // OK before the photo goes.
        click(p, R.id.viewDelete1)
        confirmDialog(ResR.string.text_delet_file)
        store.confirmDelete()
        answerSystemRequest(p, Activity.RESULT_OK)
        // With C gone, the preview moves on to D.
        waitFor { title(p) == "D.jpg" }
        assertEquals(2, rows(p).adapter!!.itemCount)
        // The backgrounded album's photo tab drops C as well.
        assertEquals(listOf("D.jpg", "E.jpg"), names(page(album, 1)))
    }

    @Test
    fun photoPreviewSharesTheShownPhoto() {
        // Index 2 opens E, the last photo, so the shared URI must follow the shown item.
        val p = open(1, 2)
        click(p, R.id.viewShare1)
        assertEquals(store.shareUri("E.jpg"), shared())
    }

    @Test
    fun playerPlaysPausesStepsThroughTheListWithEndToastsAndGoesFullScreen() {
        // Index 0 of the video tab opens A, which starts playing at once.
        val v = open(0, 0)
        val player = v.findViewById<PlayerView>(R.id.viewPlayer).player!!
        assertEquals("A.mp4", playing(v))
        assertTrue(player.playWhenReady)
        click(v, R.id.playerPlayView)
        assertFalse(player.playWhenReady)
        click(v, R.id.playerPlayView)
        assertTrue(player.playWhenReady)
        // A is first, so previous only shows the no-last toast.
        click(v, R.id.playerPreviousView)
        assertEquals(app.getString(ResR.string.text_no_last_video), ShadowToast.getTextOfLatestToast())
        // Next moves both the player and the title to B.
        click(v, R.id.playerNextView)
        assertEquals("B.mp4", playing(v))
        assertEquals("B.mp4", title(v))
        // B is last, so a second next only shows the no-next toast.
        click(v, R.id.playerNextView)
        assertEquals(app.getString(ResR.string.text_no_nextt_video), ShadowToast.getTextOfLatestToast())
        click(v, R.id.exo_fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, v.requestedOrientation)
    }

    @Test
    fun deletingInThePlayerRemovesTheVideoAndPlaysTheNextAndClosesAfterTheLast() {
        val v = open(0, 0)
        click(v, R.id.viewDelete)
        confirmDialog(ResR.string.text_delet_file)
        store.confirmDelete()
        answerSystemRequest(v, Activity.RESULT_OK)
        // Waits on the backgrounded album; once it lists only B, the player should hold B.
        waitFor { names(page(album, 0)) == listOf("B.mp4") }
        assertEquals("B.mp4", playing(v))
        assertEquals(1, rows(v).adapter!!.itemCount)
        // Deleting B, the last video, leaves nothing to play.
        click(v, R.id.viewDelete)
        confirmDialog(ResR.string.text_delet_file)
        store.confirmDelete()
        answerSystemRequest(v, Activity.RESULT_OK)
        waitFor { v.isFinishing } // the last video gone, the player closes
    }

    @Test
    fun playersOfOnePathSendTheirRequestsForThatFile() {
        // F is created after setup and is played by its path alone, not from a list.
        val path = file("norm", "F.mp4").path
        val v = host(VideoPlayerFragment.newInstanceForPath(path))
        // A share from a player opened by path posts a ShareRequest carrying that path to the
        // app-wide event.
        click(v, R.id.viewShare)
        assertEquals(path, (event() as MediaActionEvent.ShareRequest).path)
        // A single file has no next one, so next shows the no-next toast.
        click(v, R.id.playerNextView)
        assertEquals(app.getString(ResR.string.text_no_nextt_video), ShadowToast.getTextOfLatestToast())
        click(v, R.id.viewDelete)
        assertEquals(path, (event() as MediaActionEvent.DeleteRequest).path)
        val p = host(PlayerFragment.newInstanceForPath(path))
        click(p, R.id.playerNextView)
        // Two toasts in all, because the PlayerFragment's next shows its own no-next toast too.
        assertEquals(2, ShadowToast.shownToastCount())
        click(p, R.id.viewDelete)
        assertEquals(path, (event() as MediaActionEvent.DeleteRequest).path)
    }

    @Test
    fun previewsWhoseViewComesBackFromTheBackStackKeepTheirListAndReleaseTheOldPlayer() {
        // Two type-2 items built by hand give a known list of 2, which each fragment must still
        // show after its view comes back.
        val items = arrayListOf<MediaItem>(Media().apply { path = file("norm", "G.mp4").path; fileName = "G.mp4"; type = 2 },
            Media().apply { path = file("norm", "H.mp4").path; fileName = "H.mp4"; type = 2 })
        for (f in listOf(VideoPlayerFragment.newInstance(items, 0, 1, false, false), PlayerFragment.newInstanceForList(items, 0, 1, false, false),
                PhotoPreviewFragment.newInstance(items, 0, 1, false, false), LandscapePhotoPreviewFragment.newInstance(items, 0, 1, false, false))) {
            val a = host(f)
            // Photo previews have no viewPlayer, so old is null and the wait at the end passes at
            // once; for players it is the playback thread of the first view's player.
            val old = (a.findViewById<PlayerView?>(R.id.viewPlayer)?.player as ExoPlayer?)?.playbackLooper?.thread
            // Replacing onto the back stack destroys the fragment's view but keeps the fragment,
            // and the pop builds a new view.
            a.supportFragmentManager.beginTransaction().replace(R.id.contentContain, Fragment()).addToBackStack(null).commit()
            waitFor { true }
            a.supportFragmentManager.popBackStack()
            waitFor { true }
            assertEquals(2, rows(a).adapter!!.itemCount)
            // The first view's player must be released, so its playback thread ends once the new
            // view is up.
            waitFor { old?.isAlive != true }
        }
    }

    @Test
    fun playerSharesTheShownVideo() {
        // Index 1 opens B, so the shared URI must be B's, the shown video, not the list's first.
        val v = open(0, 1)
        click(v, R.id.viewShare)
        assertEquals(store.shareUri("B.mp4"), shared())
    }
}
