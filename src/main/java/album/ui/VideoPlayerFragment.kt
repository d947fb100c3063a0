/*
 * Plays either one video file or one video from a list of media items, with previous/next,
 * play/pause, fullscreen, download, share and delete controls. The arguments set by one of the two
 * companion factories choose the mode: a non-empty "path" gives single-file mode, and a non-empty
 * "mediaList" gives list mode with a horizontal playlist whose selection drives the player.
 * Download, share and delete stop playback and post a request event carrying pageId, the shown
 * path and the remote/home flags to a view model held by the application. Delete results arriving
 * on the general event stream remove the item from the playlist. initView wires the clicks and
 * initPageData builds the player and adapter, so both must run before any handler or lifecycle
 * callback that uses them.
 */
package album.ui

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.drameria.common.MediaStorage
import com.drameria.common.base.BaseApp
import com.drameria.common.base.BaseSupportFragment
import com.drameria.common.base.FullscreenChangeActivity
import com.drameria.common.ex.observeWithLifecycle
import com.drameria.common.ex.onThrottledClick
import com.drameria.common.ex.showFragmentToast
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.MediaItem
import adapters.PlaylistAdapter
import app.media.AppMediaViewModel
import app.media.MediaActionEvent
import player.ExoSimplePlayer
import util.SpacingItemDecoration
import util.DensityUtils.dpToPx
import common.viewmodel.BaseViewModel

/**
 * The type argument is only the base view model; every media action goes through the
 * application-wide AppMediaViewModel instead.
 */
class VideoPlayerFragment: BaseSupportFragment<BaseViewModel>() {

    private lateinit var exoSimplePlayer: ExoSimplePlayer
    private lateinit var adapter: PlaylistAdapter
    /**
     * Position in mediaList of the playing item; previous, next and playCurrentItem keep it in
     * step with the adapter's selection.
     */
    private var selectedIndex = 0
    /**
     * Picks which of the download or share buttons is visible, and a delete result is applied only
     * when its own flag matches this one.
     */
    private var isRemote = false
    /**
     * When set, delete and share requests go to the home event stream instead of the general one.
     */
    private var isHome = false
    /**
     * Empty means list mode; a non-empty path takes priority over the list everywhere it is
     * checked.
     */
    private var mediaPath = ""
    // The file the requests are for: the single path, or the selected item of the list.
    private val shownPath get() = if (mediaPath.isNotEmpty()) mediaPath else adapter.getMediaItem(adapter.getSelectedPosition()).mediaItemPath
    /**
     * This same list instance is handed to PlaylistAdapter, so it is refilled in initPageData
     * before the adapter is built.
     */
    private val mediaList = mutableListOf<MediaItem>()
    /**
     * Sent with every request and compared against result events, so results meant for another
     * page are ignored.
     */
    private var pageId = -1
    private var autoPlay = true

    /**
     * Taken from the application's provider rather than the fragment's, so the instance is shared
     * across screens of the same application; it is resolved on first use, which needs an attached
     * activity, and throws if the Application is not a BaseApp.
     */
    private val appViewModelLazy by lazy {
        val app = requireActivity().application as? BaseApp
            ?: throw NullPointerException("\u4f60\u7684Application\u6ca1\u6709\u7ee7\u627f\u6846\u67b6\u81ea\u5e26\u7684BaseApp\u7c7b\uff0c\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528getAppViewModel\u8be5\u65b9\u6cd5")
        app.getAppViewModelProvider().get(AppMediaViewModel::class.java)
    }

    private val pendingIds = mutableListOf<Int>()

    /**
     * Keeps the play button icon matched to the player's reported state, including changes not
     * caused by the button; buffering and end of playback are ignored.
     */
    private val playerListener = object : ExoSimplePlayer.PlayerStateListener {
        override fun onPlayStateChanged(isPlaying: Boolean, isReady: Boolean) {
            if (isPlaying) {
                requireView().findViewById<ImageView>(R.id.playerPlayView).setImageResource(com.renvofen.device_case_app.R.drawable.exo_controls_pause)
            } else {
                requireView().findViewById<ImageView>(R.id.playerPlayView).setImageResource(com.renvofen.device_case_app.R.drawable.exo_controls_play)
            }
        }
        override fun onBufferingChanged(isBuffering: Boolean) {}
        override fun onPlaybackEnded() {}
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_video_player
    }

    /**
     * The handlers wired here use exoSimplePlayer and adapter, which exist only once initPageData
     * has run.
     */
    override fun initView() {
        requireView().findViewById<PressImageView>(R.id.viewBack).setOnClickListener {
            onBackClicked(it)
        }
        requireView().findViewById<PressImageView>(R.id.viewDownload).setOnClickListener {
            onDownloadClicked(it)
        }
        requireView().findViewById<PressImageView>(R.id.viewShare).setOnClickListener {
            onShareClicked(it)
        }
        requireView().findViewById<PressImageView>(R.id.viewDelete).setOnClickListener {
            onDeleteClicked(it)
        }
        requireView().findViewById<ImageView>(R.id.playerPlayView).setOnClickListener {
            onPlayPauseClicked(it)
        }
        requireView().findViewById<ImageView>(R.id.playerPreviousView).setOnClickListener {
            onPreviousClicked(it)
        }
        requireView().findViewById<ImageView>(R.id.playerNextView).setOnClickListener {
            onNextClicked(it)
        }
        requireView().findViewById<ImageView>(R.id.exo_fullscreen).setOnClickListener {
            onFullscreenClicked(it)
        }
    }

    override fun initPageData(bundle: Bundle?) {
        // The elvis fallbacks apply only when there are no arguments at all.
        this.mediaPath = arguments?.getString("path", "") ?: ""
        // getInt without a default returns 0 for a missing key, so a fragment made by
        // newInstanceForPath gets selectedIndex 0 and pageId 0; pageId is -1 only when arguments
        // are null.
        this.selectedIndex = arguments?.getInt("selectedIndex") ?: 0
        this.pageId = arguments?.getInt("pageId") ?: -1
        this.isRemote = arguments?.getBoolean("isRemote", false) ?: false
        this.isHome = arguments?.getBoolean("isHome", false) ?: false

        val list = arguments?.getParcelableArrayList<MediaItem>("mediaList") ?: arrayListOf()

        // A view made again (back from the back stack) starts from the arguments' list once more.
        mediaList.clear()
        mediaList.addAll(list)

        // Remote media can be downloaded and local media shared; exactly one of the two buttons
        // shows.
        requireView().findViewById<PressImageView>(R.id.viewDownload).visibility = if (isRemote) View.VISIBLE else View.GONE
        requireView().findViewById<PressImageView>(R.id.viewShare).visibility = if (!isRemote) View.VISIBLE else View.GONE

        // With neither a path nor a list, the player is never created.
        if (mediaPath.isNotEmpty() || mediaList.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.viewTitle).text =
                if (mediaPath.isNotEmpty()) mediaPath.split("/").last() else list[this.selectedIndex].mediaItemFileName
            exoSimplePlayer = ExoSimplePlayer(requireView().findViewById(R.id.viewPlayer), playerListener, null)
            // When both a path and a list are supplied, the path is what plays.
            exoSimplePlayer.setMediaPath(if (mediaPath.isNotEmpty()) mediaPath else list[this.selectedIndex].mediaItemPath)
            exoSimplePlayer.play()
        }
        // adapter exists only in list mode. Download, share, delete and next read mediaPath
        // instead when there is one; previous stops at index 0 before reading it.
        if (mediaList.isNotEmpty()) {
            // The callback runs when the adapter's selection changes and restarts playback on the
            // newly selected item.
            adapter = PlaylistAdapter(mediaList, requireView().findViewById(R.id.viewPlayListRecyclerView)) {
                // 选中项变化时切换视频
                playCurrentItem()
            }

            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).adapter = adapter
            // 设置间距 1dp
            val spacing = dpToPx(1)
            val itemSpacing = dpToPx(1)

            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).addItemDecoration(SpacingItemDecoration(horizontalSpacing = spacing, verticalSpacing = itemSpacing))
            // Deferred to the view's message queue, so the initial selection is applied only after
            // the layout manager and adapter are set and the list has had a chance to lay out.
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).post {
                refreshAdapterSelection()
            }
        }
    }

    private fun onBackClicked(view: View) {
        handleBackPress()
    }

    private fun onDownloadClicked(view: View) {
        // Only the file name is checked, so a file with the same name in any of the three folders
        // counts as already downloaded.
        val fileName = if (mediaPath.isNotEmpty()) mediaPath.split("/").last() else adapter.getMediaItem(adapter.getSelectedPosition()).mediaItemFileName
        // The album saves MStar videos into the norm or emr folder, HiSi ones into the media folder.
        if (MediaStorage.existsInMediaDirectory(fileName) || MediaStorage.existsInDirectory(MediaStorage.successTextRes, fileName)
            || MediaStorage.existsInDirectory(MediaStorage.tfTextRes, fileName)) {
            // Nothing is posted and playback continues.
            showFragmentToast(com.drameria.resourcelibrary.R.string.text_file_downloaded)
            return
        } else {
            postDownloadRequest()
        }

    }

    private fun onShareClicked(view: View) {
        // Playback is stopped before the share request is posted. Repeated taps within a second are
        // dropped.
        view.onThrottledClick({
            exoSimplePlayer.pause()
            exoSimplePlayer.stop()
            postShareRequest()
        })
    }

    private fun onDeleteClicked(view: View) {
        // Posted without confirmation; the playlist changes only when a matching DeleteResultEvent
        // comes back.
        postDeleteRequest()
    }

    private fun onPlayPauseClicked(view: View) {
        // The listener also updates the icon; setting it here makes the change show at once.
        if (exoSimplePlayer.isPlaying()) {
            exoSimplePlayer.pause()
            requireView().findViewById<ImageView>(R.id.playerPlayView).setImageResource(com.renvofen.device_case_app.R.drawable.exo_controls_play)
        } else {
            exoSimplePlayer.play()
            requireView().findViewById<ImageView>(R.id.playerPlayView).setImageResource(com.renvofen.device_case_app.R.drawable.exo_controls_pause)
        }

    }

    private fun onPreviousClicked(view: View) {
        // In path mode selectedIndex stays 0, so this always shows the toast and the adapter is
        // never touched.
        if (selectedIndex <= 0) {
            showFragmentToast(com.drameria.resourcelibrary.R.string.text_no_last_video)
            return
        }

        selectedIndex--

        exoSimplePlayer.pause()

        adapter.selectPosition(selectedIndex)

        exoSimplePlayer.setMediaPath(adapter.getMediaItem(selectedIndex).mediaItemPath)
        requireView().findViewById<TextView>(R.id.viewTitle).text = adapter.getMediaItem(selectedIndex).mediaItemFileName
        exoSimplePlayer.play()
    }

    private fun onNextClicked(view: View) {
        // The mediaPath test runs first and short-circuits, so the adapter is not read in path
        // mode. Example: with 5 items and selectedIndex 4, 4 >= 4 shows the toast.
        if (mediaPath.isNotEmpty() || selectedIndex >= adapter.getItemCount() - 1) {
            showFragmentToast(com.drameria.resourcelibrary.R.string.text_no_nextt_video)
            return
        }

        selectedIndex++

        exoSimplePlayer.pause()

        adapter.selectPosition(selectedIndex)

        exoSimplePlayer.setMediaPath(adapter.getMediaItem(selectedIndex).mediaItemPath)
        requireView().findViewById<TextView>(R.id.viewTitle).text = adapter.getMediaItem(selectedIndex).mediaItemFileName
        exoSimplePlayer.play()
    }

    /**
     * Only activities implementing FullscreenChangeActivity can switch; for any other activity the
     * tap does nothing.
     */
    private fun onFullscreenClicked(view: View) {
        when (val activity = requireActivity()) {
            is FullscreenChangeActivity<*> -> {
                println("c  " + activity.isFullscreenOrientation)
                // Toggles: fullscreen turns off if it is on, and on if it is off.
                activity.setFullscreen(!activity.isFullscreenOrientation)
            }
        }

    }

    /**
     * Re-applies the stored index to the adapter after the playlist is laid out.
     */
    private fun refreshAdapterSelection() {
        adapter.selectPosition(selectedIndex)
    }



    override fun onDestroyView() {
        super.onDestroyView()
        // The player belongs to this view; a view made again builds a new one in initPageData.
        exoSimplePlayer.release()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Only a playing player is stopped; a paused one is left as it is.
        if(exoSimplePlayer.isPlaying()){
            exoSimplePlayer.stop()
        }
    }

    /**
     * Playback is stopped before the request is posted.
     */
    private fun postDeleteRequest() {

        exoSimplePlayer.pause()
        exoSimplePlayer.stop()

        // In list mode this reads the adapter's current selection, not selectedIndex.
        val path = shownPath

        if(isHome){
            // Home pages receive their requests on a separate stream, which this fragment does not
            // observe.
            getAppMediaViewModel().homeMediaActionEvent
                .postValue(
                    MediaActionEvent.DeleteRequest(pageId, path).apply {
                        // The flags are set after construction through apply, so the receiver can
                        // tell remote from local and home from non-home requests.
                        isRemote = this@VideoPlayerFragment.isRemote
                        isHome = this@VideoPlayerFragment.isHome
                    }
                )
        }else{
            getAppMediaViewModel().mediaActionEvent
                .postValue(
                    MediaActionEvent.DeleteRequest(pageId, path).apply {
                        isRemote = this@VideoPlayerFragment.isRemote
                        isHome = this@VideoPlayerFragment.isHome
                    }
                )
        }

    }

    /**
     * Unlike delete and share, a download always goes to the general stream, whatever isHome is.
     */
    private fun postDownloadRequest() {
        exoSimplePlayer.pause()
        exoSimplePlayer.stop()
        val path = shownPath
        getAppMediaViewModel().mediaActionEvent
            .postValue(
                MediaActionEvent.DownloadRequest(pageId, path).apply {
                    isRemote = this@VideoPlayerFragment.isRemote
                    isHome = this@VideoPlayerFragment.isHome
                }
            )
    }

    private fun getAppMediaViewModel(): AppMediaViewModel{
        return appViewModelLazy
    }

    /**
     * Only the general stream is observed, with delivery tied to this fragment's lifecycle;
     * requests this fragment posts there also arrive here and fall through to the else branch.
     */
    override fun initObservers() {
        getAppMediaViewModel().mediaActionEvent.observeWithLifecycle(this) { event ->
            handleMediaActionEvent(event)
        }
    }

    private fun handleMediaActionEvent(event: MediaActionEvent) {
        when (event) {
            is MediaActionEvent.DeleteResultEvent -> {
                println("=======DeleteResultEvent  pageId=${pageId}  success=${event.path} isRemote =${isRemote}")
                // A result from another page, or for remote media when this page shows local media
                // (or the reverse), is ignored.
                if (event.pageId != pageId || event.isRemote != isRemote) return

                // When the last item is deleted, the player closes.
                if (adapter.removeByPath(event.path)) handleBackPress()
            }

            is MediaActionEvent.DownloadResultEvent -> {
                println("=======DownloadResultEvent  pageId=${pageId}  success=${event.path} isRemote =${isRemote}")
                if(event.pageId != pageId) return

            }

            else -> {}
        }
    }

    companion object {
        /**
         * Single-file mode: only "path" is set, so the other values take their missing-key
         * defaults in initPageData.
         */
        fun newInstanceForPath(path: String) = VideoPlayerFragment().apply {
            val bundle = Bundle().apply {
                putString("path", path)
            }
            arguments = bundle
        }

        /**
         * List mode: selectedIndex must be a valid position in mediaList, since initPageData
         * indexes the list with it directly.
         */
        fun newInstance(mediaList: ArrayList<MediaItem>,
                        selectedIndex: Int,
                        pageId: Int,
                        isRemote: Boolean,
                        isHome: Boolean
        ) = VideoPlayerFragment().apply {
            val bundle = Bundle().apply {
                putParcelableArrayList("mediaList", mediaList)
                putInt("selectedIndex", selectedIndex)
                putInt("pageId", pageId)
                putBoolean("isRemote", isRemote)
                putBoolean("isHome", isHome)
            }
            arguments = bundle
        }
    }

    /**
     * In fullscreen, back only leaves fullscreen; a second back press leaves the screen.
     */
    override fun handleBackPress() {
        val activity = requireActivity()
        if (activity is FullscreenChangeActivity<*> && activity.isFullscreenOrientation) {
            activity.setFullscreen(!activity.isFullscreenOrientation)
        } else {
            super.handleBackPress()
        }
    }

    /**
     * Runs only when the activity handles orientation changes itself, so the view, the player and
     * the playback position survive the rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientationLayout(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Constraints are cloned from the landscape or portrait layout file and applied to the
     * existing parent, so views are moved but not recreated. Landscape sizes the video to the
     * screen height with a white back icon; portrait sizes it to the width and restores the nav
     * background and the icon's own tint.
     */
    private fun applyOrientationLayout(isLandscape: Boolean) {
        if (isLandscape) {
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).orientation = LinearLayout.VERTICAL
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).setBackgroundColor(resources.getColor(android.R.color.transparent))

            requireView().findViewById<PressImageView>(R.id.viewBack).setImageTintList(ColorStateList.valueOf(Color.WHITE))
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireContext(), R.layout.fragment_video_player_land)
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerParentView))
            requireView().findViewById<PlayerView>(R.id.viewPlayer).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        } else {
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).orientation = LinearLayout.HORIZONTAL
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).setBackgroundColor(resources.getColor(com.fendavel.resourcedidi.R.color.navBackground))
            requireView().findViewById<PressImageView>(R.id.viewBack).setImageTintList(null)
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireContext(), R.layout.fragment_video_player)
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerParentView))
            requireView().findViewById<PlayerView>(R.id.viewPlayer).resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
        }
    }

    /**
     * The caller stops playback before this runs; this method only builds and posts the request,
     * routed by isHome.
     */
    private fun postShareRequest() {

        val path = shownPath
        if(isHome){
            getAppMediaViewModel().homeMediaActionEvent
                .postValue(
                    MediaActionEvent.ShareRequest(pageId, path).apply {
                        isRemote = this@VideoPlayerFragment.isRemote
                        isHome = this@VideoPlayerFragment.isHome
                    }
                )
        }else{
            getAppMediaViewModel().mediaActionEvent
                .postValue(
                    MediaActionEvent.ShareRequest(pageId, path).apply {
                        isRemote = this@VideoPlayerFragment.isRemote
                        isHome = this@VideoPlayerFragment.isHome
                    }
                )
        }

    }

    /**
     * Called from the adapter's selection callback; selectedIndex is synced here so a later
     * previous or next continues from the item that was tapped.
     */
    private fun playCurrentItem() {
        val item = adapter.getMediaItem(adapter.getSelectedPosition())
        selectedIndex = adapter.getSelectedPosition()
        // 更新标题
        requireView().findViewById<TextView>(R.id.viewTitle).text = item.mediaItemFileName
        // Stopping first makes the switch start from a fresh state; a paused player is given the
        // new path directly.
        if (exoSimplePlayer.isPlaying()) {
            exoSimplePlayer.pause()
            exoSimplePlayer.stop()
        }
        exoSimplePlayer.setMediaPath(item.mediaItemPath)
        exoSimplePlayer.play()
    }

}
