/*
 * Robolectric tests of the camera album (SkipActivity2, startType 2) against a FakeCamera serving
 * a temp folder as its card, run for both the "mstar" and "hisi" kinds. open starts the camera,
 * switches CaseManager to the matching ChipType and builds the activity. until and settle advance
 * the main looper so callbacks, layout and animations run. The helpers find the current ViewPager2
 * page by fragment tag and read its grid. Tests cover date grouping, paging, edit-mode delete and
 * download, cancelling a transfer, the video player and photo preview, and that view-model events
 * posted earlier are not acted on.
 */
package album.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.camera.ChipType
import app.casemanager.CaseManager
import app.dialog2.FileDownloadDialog
import app.media.AppMediaViewModel
import app.media.MediaActionEvent
import com.drameria.common.MediaStorage
import com.drameria.common.base.BaseApp
import com.drameria.common.tracker.ActivityTracker
import com.quatenor.ascy.R
import com.quatenor.svbonyastro.activity.SkipActivity2
import com.quatenor.svbonyastro.adapter.MediaFileItemView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import fakecamera.FakeCamera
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import testutil.startCamera
import testutil.stopAndReset
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.time.Duration
import com.drameria.resourcelibrary.R as ResR

@RunWith(RobolectricTestRunner::class)
class CameraAlbumTest {
    /**
     * The camera's card: files written here before open() make up its listing.
     */
    private val sd = Files.createTempDirectory("sd").toFile()
    private var cam: FakeCamera? = null
    private lateinit var act: SkipActivity2
    private val day0 = 1714564800000L // 2024-05-01 12:00 UTC

    @After
    fun tearDown() { cam?.stopAndReset(); ActivityTracker.activities.clear() }

    /**
     * Sets the modified time to day0 plus whole days, so date(day) and time(day) format the same
     * instant; the default body comes from FakeCamera.jpeg(64, 48, day).
     */
    private fun file(name: String, day: Int, body: ByteArray = FakeCamera.jpeg(64, 48, day)) =
        File(sd, name).apply { writeBytes(body); setLastModified(day0 + day * 86400000L) }

    /**
     * A video's body is a text the fake camera reads as its length: 65000 ms lists as 01:05, the
     * default 5000 as 00:05.
     */
    private fun video(name: String, day: Int, ms: Int = 5000) = file(name, day, "duration=${ms}ms".toByteArray())

    /**
     * The camera runs and CaseManager is switched before the activity is built, so the page starts
     * against the right chip type; then it waits until the current page has a view.
     */
    private fun open(kind: String) {
        cam = startCamera(kind, sd.toPath())
        CaseManager.switchCase(if (kind == "mstar") ChipType.MStar else ChipType.HiSi)
        act = Robolectric.buildActivity(SkipActivity2::class.java,
            Intent(RuntimeEnvironment.getApplication(), SkipActivity2::class.java).putExtra("startType", 2)).setup().get()
        until { page().view != null }
    }

    /** Runs the main looper (with time passing, for layout and animations) until [done] holds. */
    private fun until(done: () -> Boolean) {
        // Real-time limit of 8 s. Each round idles the looper for 50 ms of virtual time, then
        // sleeps 20 ms of real time so background threads can deliver.
        val end = System.currentTimeMillis() + 8000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // A condition that throws (a view or fragment not there yet) counts as not done, so
            // checks may touch views before they exist.
            if (runCatching(done).getOrDefault(false)) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /**
     * Four 100 ms idles, 400 ms of looper time, enough for a click's effects when there is nothing
     * specific to wait for.
     */
    private fun settle() = repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun click(id: Int) { act.findViewById<View>(id).performClick(); settle() }

    private fun page(): Fragment {
        val album = act.supportFragmentManager.fragments.first { it is CameraAlbumFragment }
        // FragmentStateAdapter tags each page "f" plus its item id, which by default is the
        // position, so this finds the visible page.
        return album.childFragmentManager.findFragmentByTag("f" + album.requireView().findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewPagerView).currentItem)!!
    }

    private fun grid(): RecyclerView = page().requireView().findViewById(R.id.viewRecyclerView)

    /** The grid's rows: a header's date, or a cell's "name time duration" (duration only when shown). */
    private fun rows(): List<String> = (0 until grid().childCount).map { grid().getChildAt(it) }.map { v ->
        if (v !is MediaFileItemView) (v as TextView).text.toString()
        else listOf(R.id.viewFileName, R.id.viewTime, R.id.viewDuration).map { v.findViewById<TextView>(it) }
            .filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }
    }

    /**
     * Picks the first laid-out cell whose name matches; it throws if there is none, which until
     * treats as not yet.
     */
    private fun cell(name: String) = (0 until grid().childCount).map { grid().getChildAt(it) }
        .first { it is MediaFileItemView && it.findViewById<TextView>(R.id.viewFileName).text == name }

    /**
     * Presses confirm on the newest showing dialog that has one, skipping FileDownloadDialog,
     * whose own confirm button cancels a transfer.
     */
    private fun confirm() {
        ShadowDialog.getShownDialogs().last { it.isShowing && it !is FileDownloadDialog && it.findViewById<View>(R.id.viewActionConfirm) != null }
            .findViewById<View>(R.id.viewActionConfirm).performClick()
        settle()
    }

    /**
     * The newest FileDownloadDialog shown, even once dismissed, so its final counts can still be
     * read.
     */
    private fun downloadDialog() = ShadowDialog.getShownDialogs().filterIsInstance<FileDownloadDialog>().last()

    /**
     * Same patterns as the header and the cell time, in the default time zone, so the expectations
     * follow the machine's zone.
     */
    private fun date(day: Int) = SimpleDateFormat("yyyy-MM-dd").format(day0 + day * 86400000L)
    private fun time(day: Int) = SimpleDateFormat("HH:mm:ss").format(day0 + day * 86400000L)

    /**
     * Shared by both kinds. thumb is the request the camera must get for FILE1's thumbnail; leave
     * is a request expected on back, or null if none. The video tab shows four rows, a header and
     * one video per day with the newest day first; the photo tab shows FILE3 under its day.
     */
    private fun listsBothTabsGroupedByDateAndBackLeaves(kind: String, thumb: String, leave: String?) {
        video("FILE1.MP4", 1, 65000); video("FILE2.MP4", 2); file("FILE3.JPG", 1)
        open(kind)
        until { grid().childCount == 4 }
        assertEquals(listOf(date(2), "FILE2.MP4 ${time(2)} 00:05", date(1), "FILE1.MP4 ${time(1)} 01:05"), rows())
        // Thumbnails are fetched after the list shows, so this waits for that request.
        until { cam!!.requests().any { it.endsWith(thumb) } }
        click(R.id.rbPhoto)
        until { grid().childCount == 2 }
        assertEquals(listOf(date(1), "FILE3.JPG ${time(1)}"), rows())
        click(R.id.viewBack)
        until { act.isFinishing }
        if (leave != null) assertTrue(cam!!.requests().any { it.endsWith(leave) })
    }

    @Test
    fun mstarAlbumEntersPlaybackListsTabsWithThumbnailsAndBackExits() = listsBothTabsGroupedByDateAndBackLeaves(
        "mstar", "/thumb/SD/Normal/FILE1.MP4", "property=Playback&value=exit")

    @Test
    fun hisiAlbumListsTabsWithThumbnailsAndBackCloses() =
        listsBothTabsGroupedByDateAndBackLeaves("hisi", "/sd/VIDEO/FILE1.THM", null)

    /**
     * The camera answers pages of 20. With 21 videos, refresh shows 20 and one load-more adds the
     * 21st. A second load-more still asks from=40, after which autoLoadMore() refuses and the
     * count stays 21.
     */
    @Test
    fun emptyStateThenPullToRefreshAndLoadMoreUntilTheLastPage() {
        open("mstar")
        val state = page().requireView().findViewById<View>(R.id.linearStateView)
        // The card is still empty, so the empty-state view shows; files added after this are only
        // seen on refresh.
        until { state.isShown }
        for (i in 1..21) video("V%02d.MP4".format(i), 1)
        val refresh = page().requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoRefresh()
        until { refresh.state == RefreshState.None && (grid().adapter as adapters.MediaFileAdapter).getAllItems().size == 20 }
        refresh.autoLoadMore()
        until { refresh.state == RefreshState.None && (grid().adapter as adapters.MediaFileAdapter).getAllItems().size == 21 }
        refresh.autoLoadMore()
        until { refresh.state == RefreshState.None && cam!!.requests().any { it.contains("from=40&count=20") } }
        assertFalse(refresh.autoLoadMore())
        assertEquals(21, (grid().adapter as adapters.MediaFileAdapter).getAllItems().size)
    }

    @Test
    fun editSelectOneAndDeleteRemovesItFromCameraAndGrid() {
        video("A.MP4", 1); video("B.MP4", 2)
        open("hisi")
        until { grid().childCount == 4 }
        click(R.id.viewEdit)
        assertTrue(cell("A.MP4").findViewById<View>(R.id.viewCheckbox).isShown)
        cell("A.MP4").performClick(); settle()
        click(R.id.viewDelete)
        confirm()
        until { grid().childCount == 2 }
        // Deleting A leaves only B.MP4 on the card and a header plus one cell in the grid.
        assertEquals(listOf("B.MP4"), sd.list()!!.toList())
        assertEquals("B.MP4", rows()[1].substringBefore(' '))
        // the page's result leaves edit mode: no bar, edit unselected, no checkboxes, tabs enabled
        assertFalse(act.findViewById<View>(R.id.viewEdit).isSelected || act.findViewById<View>(R.id.viewDelete).isShown)
        assertFalse(cell("B.MP4").findViewById<View>(R.id.viewCheckbox).isShown)
        assertTrue(act.findViewById<View>(R.id.rbPhoto).isEnabled)
    }

    @Test
    fun downloadSelectedFetchesIntoTheVideoFolderWithProgressAndMarksThem() {
        // B is 300 000 bytes of a repeating pattern, so the byte-for-byte compare catches a short
        // or out-of-order copy.
        video("A.MP4", 1); file("B.MP4", 2, ByteArray(300_000) { it.toByte() })
        open("mstar")
        until { grid().childCount == 4 }
        click(R.id.viewEdit)
        click(R.id.viewSelectAll)
        click(R.id.viewDownload)
        confirm()
        val dialog = downloadDialog()
        until { !dialog.isShowing }
        // Videos land in the folder MediaStorage gives for that string id; photos use a different
        // one.
        val dir = MediaStorage.getTypeDirectory(ResR.string.text_format_success)
        for (name in listOf("A.MP4", "B.MP4")) assertTrue(File(sd, name).readBytes().contentEquals(File(dir, name).readBytes()))
        // Once dismissed, the dialog still shows its last counts: a total of 2 and 100.0%.
        assertEquals("/2", dialog.findViewById<TextView>(R.id.viewTotal)!!.text)
        assertEquals("100.0%", dialog.findViewById<TextView>(R.id.textProgress)!!.text)
        // The saved file is passed to the media scanner, which Robolectric's shadow records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(File(dir, "B.MP4").absolutePath))
        until { cell("B.MP4").findViewById<View>(R.id.viewDownloadedIcon).isShown }
        assertFalse(act.findViewById<View>(R.id.viewEdit).isSelected || act.findViewById<View>(R.id.viewDownload).isShown)
        assertFalse(cell("A.MP4").findViewById<View>(R.id.viewCheckbox).isShown)
        assertTrue(act.findViewById<View>(R.id.rbPhoto).isEnabled)
    }

    /**
     * Uses a raw local socket so the transfer is slow enough to cancel mid-way: 10 MB announced,
     * yet only 500 chunks of 1000 bytes arrive over about 10 s.
     */
    @Test
    fun cancelInTheDownloadDialogStopsTheTransferAndDropsThePartialFile() {
        val server = java.net.ServerSocket(0)
        Thread { // a slow file: 10 MB announced, 1 KB every 20 ms
            runCatching { server.accept().use { s ->
                s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 10000000\r\n\r\n".toByteArray())
                repeat(500) { s.getOutputStream().write(ByteArray(1000)); Thread.sleep(20) }
            } }
        }.start()
        // No startType; the activity only hosts the dialog.
        act = Robolectric.buildActivity(SkipActivity2::class.java).setup().get()
        val dir = Files.createTempDirectory("dl").toFile()
        var ready: List<String>? = null
        val dialog = FileDownloadDialog(act, dir)
        dialog.startDownload(listOf(FileDownloadDialog.DownloadEntry("http://127.0.0.1:${server.localPort}/X.MP4", "X.MP4")),
            object : FileDownloadDialog.DownloadCallback {
                override fun onDismissed() {}
                override fun onFilesReady(files: List<String>) { ready = files }
            })
        // Cancel only after some bytes reach disk, so there is a partial file to remove.
        until { File(dir, "X.MP4").length() > 0 }
        dialog.findViewById<View>(R.id.viewActionConfirm)!!.performClick()
        until { !dialog.isShowing && !File(dir, "X.MP4").exists() }
        // onFilesReady must not run for a cancelled download.
        assertEquals(null, ready)
        server.close()
    }

    /**
     * B is newest, so it is opened first. One next moves to A, a second finds none and toasts. The
     * player's delete then removes A from the camera and the playlist.
     */
    @Test
    fun tappedVideoPlaysWithEndToastAndItsDeleteReachesCameraAndPlaylist() {
        video("A.MP4", 1); video("B.MP4", 2)
        open("mstar")
        until { grid().childCount == 4 }
        cell("B.MP4").performClick(); settle()
        val player = act.supportFragmentManager.fragments.first { it is VideoPlayerFragment }.requireView()
        assertEquals("B.MP4", player.findViewById<TextView>(R.id.viewTitle).text)
        player.findViewById<View>(R.id.playerNextView).performClick()
        player.findViewById<View>(R.id.playerNextView).performClick()
        assertEquals(act.getString(ResR.string.text_no_nextt_video), ShadowToast.getTextOfLatestToast())
        player.findViewById<View>(R.id.viewDelete).performClick(); settle()
        confirm()
        val playlist = player.findViewById<RecyclerView>(R.id.viewPlayListRecyclerView)
        until { playlist.adapter!!.itemCount == 1 }
        assertEquals(listOf("B.MP4"), sd.list()!!.toList())
    }

    @Test
    fun tappedPhotoOpensPreviewWhoseDownloadGoesToThePhotoFolder() {
        file("P1.JPG", 1); file("P2.JPG", 1)
        open("mstar")
        click(R.id.rbPhoto)
        until { grid().childCount == 3 }
        cell("P2.JPG").performClick(); settle()
        val preview = act.supportFragmentManager.fragments.first { it is PhotoPreviewFragment }.requireView()
        assertEquals("P2.JPG", preview.findViewById<TextView>(R.id.viewTitle).text)
        // A camera photo's preview hides viewShare1.
        assertFalse(preview.findViewById<View>(R.id.viewShare1).isShown)
        preview.findViewById<View>(R.id.viewDownload).performClick(); settle()
        confirm()
        // The photo goes to a different folder from the videos.
        val saved = File(MediaStorage.getTypeDirectory(ResR.string.text_format_fail), "P2.JPG")
        until { saved.exists() && !downloadDialog().isShowing }
        assertTrue(File(sd, "P2.JPG").readBytes().contentEquals(saved.readBytes()))
    }

    /**
     * A file with the same name already in the video folder counts as downloaded: the player
     * toasts and opens no dialog.
     */
    @Test
    fun playerSkipsAFileAlreadyDownloaded() {
        video("A.MP4", 1)
        open("mstar")
        until { grid().childCount == 2 }
        File(MediaStorage.getTypeDirectory(ResR.string.text_format_success), "A.MP4").writeText("saved")
        cell("A.MP4").performClick(); settle()
        val player = act.supportFragmentManager.fragments.first { it is VideoPlayerFragment }.requireView()
        player.findViewById<View>(R.id.viewDownload).performClick(); settle()
        assertEquals(act.getString(ResR.string.text_file_downloaded), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    /**
     * Both delete requests are set before the page exists. A LiveData hands its stored value to a
     * new observer, so this checks the page shows no dialog or toast for them.
     */
    @Test
    fun anOldRequestIsNotReplayedToAPageCreatedLater() {
        video("A.MP4", 1)
        val vm = (RuntimeEnvironment.getApplication() as BaseApp).getAppViewModelProvider()[AppMediaViewModel::class.java]
        vm.mediaActionEvent.value = MediaActionEvent.DeleteRequest(ResR.string.text_album_video, "").apply { setRemote(true) }
        vm.homeMediaActionEvent.value = MediaActionEvent.DeleteRequest(ResR.string.text_album_video, "").apply { setRemote(true) }
        open("mstar")
        until { grid().childCount == 2 }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertEquals(null, ShadowToast.getLatestToast())
    }
}
