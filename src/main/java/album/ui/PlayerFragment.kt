/*
 * Plays media either from a single file path or from a list of media items, with the choice made
 * by the arguments that the factory methods store and initPageData reads back. For a list, a
 * PlaylistAdapter holds the items, and the previous/next buttons and list taps move currentIndex
 * and load the chosen path into ExoSimplePlayer. Delete, download and share do not act on the file
 * here; they post request events to an app-wide AppMediaViewModel, and results come back through
 * mediaActionEvent to handleResultEvent. The player is created in initPageData, stopped in onPause
 * while it plays, and released in onDestroyView.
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

import com.google.android.exoplayer2.ui.PlayerView
import com.drameria.common.MediaStorage
import com.drameria.common.base.BaseApp
import com.drameria.common.base.BaseSupportFragment
import com.drameria.common.ex.observeWithLifecycle
import com.drameria.common.ex.onThrottledClick
import com.drameria.common.ex.showFragmentToast
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.MediaItem

import common.viewmodel.BaseViewModel

import adapters.PlaylistAdapter

import util.DensityUtils
import util.SpacingItemDecoration

import app.media.AppMediaViewModel
import app.media.MediaActionEvent

import player.ExoSimplePlayer

class PlayerFragment : BaseSupportFragment<BaseViewModel>(){


    /**
     * Assigned only in initPageData, and only when a path or a non-empty list was passed.
     */
    private lateinit var exoSimplePlayer: ExoSimplePlayer
    /**
     * Assigned only when the list is non-empty; shownPath and onDownloadClick read it only when
     * path is empty.
     */
    private lateinit var adapter: PlaylistAdapter
    /**
     * Index into the list of the item now playing; starts at the selectedIndex argument and is
     * moved by previous/next and by playSelected.
     */
    private var currentIndex = 0
    private var isRemote = false
    private var isHome = false
    /**
     * Taken from the application's view model provider rather than the fragment's, so request and
     * result events are shared with other screens; throws when the application is not a BaseApp.
     */
    private val appViewModel: AppMediaViewModel by lazy {
        val app = requireActivity().application as? BaseApp ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
        app.getAppViewModelProvider().get(AppMediaViewModel::class.java)
    }

    private var path: String = "" // 用于预览单个文件
    // The file the requests are for: the single path, or the selected item of the list.
    private val shownPath get() = if (path.isNotEmpty()) path else adapter.getMediaItem(adapter.getSelectedPosition()).mediaItemPath
    private val mediaList: MutableList<MediaItem> = mutableListOf()
    /**
     * Sent with every request and compared against each result event, so only results for this
     * page are handled; -1 when no pageId argument is given.
     */
    private var pageId = -1
    private var autoPlay = true
    private val indexList: MutableList<Int> = mutableListOf()

    /**
     * The two builders store different argument keys; newInstanceForPath leaves the list empty,
     * and newInstanceForList leaves path empty, which is how initPageData tells the modes apart.
     */
    companion object Factory {

        /** 单个视频播放 */
        fun newInstanceForPath(path: String): PlayerFragment {
            val args = Bundle().apply {
                putString("path", path)
            }
            return PlayerFragment().apply { arguments = args }
        }

        /** 多媒体列表播放（支持切换） */
        fun newInstanceForList(
            mediaList: ArrayList<MediaItem>,
            selectedIndex: Int,
            pageId: Int,
            isRemote: Boolean,
            isHome: Boolean
        ): PlayerFragment {
            // These keys must match the ones read in initPageData.
            val args = Bundle().apply {
                putParcelableArrayList("mediaList", mediaList)
                putInt("selectedIndex", selectedIndex)
                putInt("pageId", pageId)
                putBoolean("isRemote", isRemote)
                putBoolean("isHome", isHome)
            }
            return PlayerFragment().apply { arguments = args }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_player_land2
    }

    /**
     * Stops only while playing.
     */
    override fun onPause() {
        super.onPause()
        if(exoSimplePlayer.isPlaying){
            exoSimplePlayer.stop()
        }
    }

    private fun onBackClick(view: View) {
        handleBackPress()
    }

    /**
     * The filename is the last "/" segment of the path, e.g. "/a/b/clip.mp4" gives "clip.mp4"; if
     * that name already exists in the media directory, a toast is shown and no request is posted.
     */
    private fun onDownloadClick(view: View) {
        val filename = if (path.isNotEmpty()) path.split("/").last() else adapter.getMediaItem(adapter.getSelectedPosition()).mediaItemFileName
        if(MediaStorage.existsInMediaDirectory(filename)){
            showFragmentToast(com.drameria.resourcelibrary.R.string.text_file_downloaded)
            return
        }
        requestDownload()
    }

    /**
     * The player is paused and stopped before the share request is posted, because requestShare
     * itself does not stop playback.
     */
    private fun onShareClick(view: View) {
        view.onThrottledClick({
            exoSimplePlayer.pause()
            exoSimplePlayer.stop()
            requestShare()
        })
    }

    private fun onDeleteClick(view: View) {
        requestDelete()
    }


    /**
     * initView passes the clicked play button as view, and findViewById on a view whose own id
     * matches returns that view, so the icon is changed on the button itself.
     */
    private fun onPlayPauseClick(view: View) {
        if (exoSimplePlayer.isPlaying) {
            exoSimplePlayer.pause()
            view.findViewById<ImageView>(R.id.playerPlayView).setImageResource(com.renvofen.device_case_app.R.drawable.exo_controls_play)
        } else {
            exoSimplePlayer.play()
            view.findViewById<ImageView>(R.id.playerPlayView).setImageResource(com.renvofen.device_case_app.R.drawable.exo_controls_pause)
        }
    }


    /**
     * With currentIndex 2, this steps to 1, marks item 1 in the adapter, loads its path, shows its
     * name and plays; at index 0 only a toast is shown.
     */
    private fun onPreviousClick(view: View) {
        if (currentIndex <= 0) {
            showFragmentToast(com.drameria.resourcelibrary.R.string.text_no_last_video)
            return
        }
        currentIndex--
        exoSimplePlayer.pause()
        adapter.selectPosition(currentIndex)
        exoSimplePlayer.setMediaPath(adapter.getMediaItem(currentIndex).mediaItemPath)
        requireView().findViewById<TextView>(R.id.viewTitle).text = adapter.getMediaItem(currentIndex).mediaItemFileName
        exoSimplePlayer.play()
    }

    private fun onNextClick(view: View) {
        // The last valid index is itemCount - 1; with an empty list itemCount is 0, so this check
        // also stops the step. A single file has no next one.
        if (path.isNotEmpty() || currentIndex >= adapter.itemCount-1) {
            showFragmentToast(com.drameria.resourcelibrary.R.string.text_no_nextt_video)
            return
        }
        // With three items and currentIndex 1, this moves to 2; from 2 the check above stops,
        // since 2 >= 3 - 1.
        currentIndex++
        exoSimplePlayer.pause()
        adapter.selectPosition(currentIndex)
        exoSimplePlayer.setMediaPath(adapter.getMediaItem(currentIndex).mediaItemPath)
        requireView().findViewById<TextView>(R.id.viewTitle).text = adapter.getMediaItem(currentIndex).mediaItemFileName
        exoSimplePlayer.play()
    }

    /**
     * Given to ExoSimplePlayer so the play/pause icon follows the real playback state, including
     * changes that were not caused by a click; buffering and end of playback change nothing.
     */
    private val playerListener = object : ExoSimplePlayer.PlayerStateListener{
        override fun onPlayStateChanged(isPlaying: Boolean, isReady: Boolean) {
            if(isPlaying){
                requireView().findViewById<ImageView>(R.id.playerPlayView).setImageResource(com.renvofen.device_case_app.R.drawable.exo_controls_pause)
            }else{
                requireView().findViewById<ImageView>(R.id.playerPlayView).setImageResource(com.renvofen.device_case_app.R.drawable.exo_controls_play)
            }
        }

        override fun onBufferingChanged(isBuffering: Boolean) {
        }

        override fun onPlaybackEnded() {
        }

    }


    /**
     * Run through RecyclerView.post in initPageData, so the selection is applied after the list
     * has been attached and laid out.
     */
    private fun selectAdapterItem(){
        adapter.selectPosition(currentIndex)
    }


    private fun handleResultEvent(event: MediaActionEvent) {
        // A result is acted on only when its pageId and remote flag match this fragment's; a
        // delete result removes the item by path from the adapter.
        when (event) {
            is MediaActionEvent.DeleteResultEvent -> {
                println("=======DeleteResultEvent  pageId=${pageId}  success=${event.path} isRemote =${isRemote}")
                if (event.pageId == pageId && event.isRemote == isRemote) {
                    // When the last item is deleted, the player closes.
                    if (adapter.removeByPath(event.path)) handleBackPress()
                }
            }
            is MediaActionEvent.DownloadResultEvent -> {
                println("=======DownloadResultEvent  pageId=${pageId}  success=${event.path} isRemote =${isRemote}")
                // Download results are matched only when they are for local files.
                if (event.pageId == pageId && !event.isRemote) {
                }
            }
            else -> {}
        }
    }


    /**
     * Playback is stopped before the request is posted, so the file is not being played while the
     * receiver deletes it.
     */
    private fun requestDelete() {
        exoSimplePlayer.pause()
        exoSimplePlayer.stop()
        val path = shownPath
        // Delete and share go to homeMediaActionEvent for a home page and to mediaActionEvent otherwise; download
        // always goes to mediaActionEvent.
        if(isHome){
            appViewModel.homeMediaActionEvent.postValue(MediaActionEvent.DeleteRequest(pageId, path).apply {
                // this@PlayerFragment is needed because inside apply the bare names isRemote and
                // isHome refer to the request's own properties.
                isRemote = this@PlayerFragment.isRemote
                isHome = this@PlayerFragment.isHome
            })
        }else{
            appViewModel.mediaActionEvent.postValue(MediaActionEvent.DeleteRequest(pageId, path).apply {
                isRemote = this@PlayerFragment.isRemote
                isHome = this@PlayerFragment.isHome
            })
        }

    }

    /**
     * Stops playback first, as requestDelete does, then posts the request with the same pageId,
     * path and flags.
     */
    private fun requestDownload() {
        exoSimplePlayer.pause()
        exoSimplePlayer.stop()
        val path = shownPath
        appViewModel.mediaActionEvent.postValue(MediaActionEvent.DownloadRequest(pageId, path).apply {
            isRemote = this@PlayerFragment.isRemote
            isHome = this@PlayerFragment.isHome
        })
    }

    /**
     * Routes the request the same way as requestDelete, to homeMediaActionEvent for a home page
     * and to mediaActionEvent otherwise.
     */
    private fun requestShare() {
        val path = shownPath
        if(isHome) {
            appViewModel.homeMediaActionEvent.postValue(MediaActionEvent.ShareRequest(pageId, path).apply {
                isRemote = this@PlayerFragment.isRemote
                isHome = this@PlayerFragment.isHome
            })
        }else{
            appViewModel.mediaActionEvent.postValue(MediaActionEvent.ShareRequest(pageId, path).apply {
                isRemote = this@PlayerFragment.isRemote
                isHome = this@PlayerFragment.isHome
            })
        }
    }


    /**
     * Called by the adapter when an item is picked; it copies the adapter's selection into
     * currentIndex so that previous/next continue from the tapped item, and stops the player only
     * if it is playing before loading the new path.
     */
    private fun playSelected() {
        val media = adapter.getMediaItem(adapter.getSelectedPosition())
        currentIndex = adapter.getSelectedPosition()
        requireView().findViewById<TextView>(R.id.viewTitle).text = media.mediaItemFileName
        if (exoSimplePlayer.isPlaying) {
            exoSimplePlayer.pause()
            exoSimplePlayer.stop()
        }
        exoSimplePlayer.setMediaPath(media.mediaItemPath)
        exoSimplePlayer.play()
    }

    /**
     * Back, download and delete receive the root view, while the other handlers receive the
     * clicked view itself.
     */
    override fun initView() {
        val view = requireView()
        view.findViewById<PressImageView>(R.id.viewBack).setOnClickListener { onBackClick(view) }
        view.findViewById<PressImageView>(R.id.viewDownload).setOnClickListener { onDownloadClick(view) }
        view.findViewById<PressImageView>(R.id.viewShare).setOnClickListener { onShareClick(it) }
        view.findViewById<PressImageView>(R.id.viewDelete).setOnClickListener { onDeleteClick(view) }
        view.findViewById<ImageView>(R.id.playerPlayView).setOnClickListener { onPlayPauseClick(it) }
        view.findViewById<ImageView>(R.id.playerPreviousView).setOnClickListener { onPreviousClick(it) }
        view.findViewById<ImageView>(R.id.playerNextView).setOnClickListener { onNextClick(it) }
    }

    /**
     * Missing arguments fall back to an empty path, index 0, pageId -1 and false flags; getInt
     * also returns 0 for a missing key.
     */
    override fun initPageData(savedInstanceState: Bundle?) {
        path = arguments?.getString("path", "") ?: ""
        currentIndex = arguments?.getInt("selectedIndex") ?: 0
        pageId = arguments?.getInt("pageId") ?: -1
        isRemote = arguments?.getBoolean("isRemote", false) ?: false
        isHome = arguments?.getBoolean("isHome", false) ?: false

        val list = arguments?.getParcelableArrayList<MediaItem>("mediaList") ?: arrayListOf()
        // A view made again (back from the back stack) starts from the arguments' list once more.
        mediaList.clear()
        mediaList.addAll(list)

        // Exactly one of download and share is visible: download for remote files, share for local
        // ones.
        requireView().findViewById<PressImageView>(R.id.viewDownload).visibility = if(isRemote) View.VISIBLE else View.GONE
        requireView().findViewById<PressImageView>(R.id.viewShare).visibility = if(!isRemote) View.VISIBLE else View.GONE
        if(path.isNotEmpty() || mediaList.isNotEmpty()){
            // 单个
            requireView().findViewById<TextView>(R.id.viewTitle).text = if(path.isNotEmpty()) path.split("/").last() else list[currentIndex].mediaItemFileName
            // The player is built only here, inside this check.
            exoSimplePlayer = ExoSimplePlayer(this.requireView().findViewById<PlayerView>(R.id.viewPlayer), playerListener, null)
            exoSimplePlayer.setMediaPath(if(path.isNotEmpty()) path else list[currentIndex].mediaItemPath)
            exoSimplePlayer.play()
        }

        // 列表：
        if(mediaList.isNotEmpty()){
            // The lambda is the adapter's selection callback, which plays the newly picked item.
            adapter = PlaylistAdapter(mediaList, requireView().findViewById(R.id.viewPlayListRecyclerView)) {
                playSelected()
            }
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).adapter = adapter
            // Adds 1 dp of spacing on two sides of each list item.
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).addItemDecoration(SpacingItemDecoration(0, 0, DensityUtils.dp(1), DensityUtils.dp(1)))
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).post { selectAdapterItem() }
        }

        // These run in both modes, so the playlist and the fullscreen button stay hidden after
        // setup.
        requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.exo_fullscreen).visibility = View.GONE
    }

    /**
     * Only mediaActionEvent is observed, so anything posted to homeMediaActionEvent is never seen here.
     */
    override fun initObservers() {
        // 只处理【删除】【下载】的结果返回
        appViewModel.mediaActionEvent.observeWithLifecycle(this) {
            // Each result is passed to handleResultEvent, which filters it by pageId and remote
            // flag.
            event ->
            handleResultEvent(event)
        }
    }

    /**
     * Swaps between landscape and portrait by cloning the constraints of one of two layout
     * resources and applying them to playerParentView, so existing views keep their state.
     * Landscape stacks the centre buttons vertically on a transparent background with a white back
     * icon; portrait lays them out in a row on the nav background and clears the tint.
     */
    private fun applyOrientation(isLandscape: Boolean) {
        if(isLandscape) {
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).orientation = LinearLayout.VERTICAL
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).setBackgroundColor(resources.getColor(android.R.color.transparent))
            requireView().findViewById<PressImageView>(R.id.viewBack).imageTintList= ColorStateList.valueOf(Color.WHITE)
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireContext(), R.layout.fragment_video_player_land)
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerParentView))
        }else {
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).orientation = LinearLayout.HORIZONTAL
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).setBackgroundColor(resources.getColor(com.fendavel.resourcedidi.R.color.navBackground))
            requireView().findViewById<PressImageView>(R.id.viewBack).imageTintList= null
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireContext(), R.layout.fragment_video_player)
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerParentView))
        }
    }

    /**
     * The platform calls this only when the activity handles orientation changes itself; otherwise
     * the activity is recreated and this does not run.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        applyOrientation(isLandscape)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The player is released with its view; a view made again builds a new one in initPageData.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the player, which was built for this view in initPageData.
        exoSimplePlayer.release()
    }

    override fun handleBackPress() {
        super.handleBackPress()
    }


}
