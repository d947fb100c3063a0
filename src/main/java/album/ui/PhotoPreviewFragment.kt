/*
 * Shows a swipeable full-size preview of a list of media items next to a horizontal thumbnail
 * playlist, and turns the toolbar buttons into delete, download and share requests posted on an
 * application-scoped view model. The arguments from newInstance supply the list, the start index,
 * a page id and the remote and home flags, which initPageData reads before wiring the ViewPager2
 * and the playlist. After that, a change in either view updates selectedIndex, the other view and
 * the title through refreshPage. Results come back on mediaActionEvent and are filtered by page id
 * and source before a deleted path is removed from the list and both adapters. Orientation and
 * system-bar changes restyle the same views in place.
 */
package album.ui

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drameria.common.base.BaseApp
import com.drameria.common.base.BaseSupportFragment
import com.drameria.common.base.FullscreenChangeActivity
import com.drameria.common.ex.observeWithLifecycle
import com.drameria.common.ex.onThrottledClick
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.MediaItem
import common.viewmodel.BaseViewModel
import adapters.MediaPreviewAdapter
import adapters.PlaylistAdapter
import util.DensityUtils
import util.SpacingItemDecoration
import app.media.AppMediaViewModel
import app.media.MediaActionEvent

class PhotoPreviewFragment : BaseSupportFragment<BaseViewModel>() {
    /**
     * Index of the shown item. The pager callback, the playlist callback and the request methods
     * all read or write it, and the callbacks keep it equal to the playlist's selected position.
     */
    private var selectedIndex = 0
    /**
     * True for remote media: it shows download and hides share, and delete or download results
     * must carry the same flag to be handled here.
     */
    private var isRemote = false
    /**
     * Routes delete and share requests to homeMediaActionEvent instead of mediaActionEvent.
     */
    private var isHome = false
    /**
     * Created in initPageData only when the list is non-empty.
     */
    private lateinit var playlistAdapter: PlaylistAdapter
    private lateinit var imageAdapter: MediaPreviewAdapter
    internal val mediaList = ArrayList<MediaItem>()
    /**
     * Tags each outgoing request and is compared with incoming results. It keeps -1 only when the
     * fragment has no arguments at all.
     */
    private var pageId: Int = -1
    /**
     * Resolved once from the application's view model provider, so the instance is scoped to the
     * application rather than to this fragment. The first access needs an attached activity, and
     * it throws NullPointerException when the application is not a BaseApp.
     */
    val appViewModel: AppMediaViewModel by lazy {
        val activity = requireActivity()
        val app = activity.application
        if (app !is BaseApp) throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法");
        app.getAppViewModelProvider().get(AppMediaViewModel::class.java)
    }

    companion object {
        /**
         * Packs the arguments under the same keys that initPageData reads back, with the list
         * stored as parcelables.
         */
        fun newInstance(
            mediaList: java.util.ArrayList<MediaItem>,
            selectedIndex: Int,
            pageId: Int,
            isRemote: Boolean,
            isHome: Boolean
        ): PhotoPreviewFragment {
            val args = Bundle()
            args.putParcelableArrayList("mediaList", mediaList)
            args.putInt("selectedIndex", selectedIndex)
            args.putInt("pageId", pageId)
            args.putBoolean("isRemote", isRemote)
            args.putBoolean("isHome", isHome)
            val fragment = PhotoPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_photo_preview
    }

    // The first refresh only sets the title; later ones move the pager to the playlist selection
    var suppressPageSync: Boolean = true
    private fun onBackClick(view: View) {
        handleBackPress()
    }

    private fun onDownloadClick(view: View) {
        requestDownload()
    }

    private fun onDeleteClick(view: View) {
        requestDelete()
    }

    private fun onShareClick(view: View) {
        view.onThrottledClick({
            requestShare()
        })
    }

    private fun onFullScreenClick(view: View) {
        (requireActivity() as? FullscreenChangeActivity<*>)?.let { activity ->
            activity.setFullscreen(!activity.isFullscreenOrientation)
        }
    }

    /**
     * Syncs the playlist's selection to selectedIndex; initPageData runs it from a post.
     */
    private fun scrollToSelected() {
        playlistAdapter.selectPosition(selectedIndex)
    }

    /**
     * Rotates the current page's image; the pager callback resets the new page with rotate(index,
     * 0) on each page change.
     */
    private fun onRotateClick(view: View) {
        imageAdapter.rotate(selectedIndex)
    }

    /**
     * A delete result for this page drops the path from mediaList and from both adapters, then
     * closes the screen once the playlist has no items left.
     */
    private fun handleMediaEvent(event: MediaActionEvent?) {
        when (event) {
            is MediaActionEvent.DeleteResultEvent -> {
                println("=======DeleteResultEvent  pageId=$pageId  success=${event.path} isRemote =$isRemote  isHome=${event.isHome}")
                // mediaActionEvent is shared app-wide, so results for another page or for the other
                // remote/local source are ignored.
                if (event.pageId != pageId || event.isRemote != isRemote) return
                // mediaList follows the adapters, so the title and share read the remaining items.
                mediaList.removeAll { it.mediaItemPath == event.path }
                playlistAdapter.removeByPath(event.path)
                imageAdapter.removeByPath(event.path)
                if (playlistAdapter.getItemCount() == 0) handleBackPress()
            }

            is MediaActionEvent.DownloadResultEvent -> {
                println("=======DownloadResultEvent  pageId=$pageId  success=${event.path} isRemote =$isRemote")
                if (event.pageId != pageId || event.isRemote != isRemote) return
            }

            else -> {}
        }
    }

    /**
     * Reads the item from the playlist adapter at selectedIndex and posts a DeleteRequest carrying
     * pageId, the path and both flags. The list is changed only when the matching
     * DeleteResultEvent arrives.
     */
    fun requestDelete() {
        val targetSelectedIndex = selectedIndex
        val mediaItem = playlistAdapter.getMediaItem(targetSelectedIndex)
        val path = mediaItem.getMediaItemPath()
        println("hsghsgadhgajg  $isHome")
        // Home pages send delete and share requests on homeMediaActionEvent, other pages on mediaActionEvent.
        // Download always uses mediaActionEvent.
        if (isHome) {
            appViewModel.homeMediaActionEvent.postValue(MediaActionEvent.DeleteRequest(pageId, path).also {
                it.isRemote = isRemote
                it.isHome = isHome
            })
        } else {
            appViewModel.mediaActionEvent.postValue(MediaActionEvent.DeleteRequest(pageId, path).also {
                it.isRemote = isRemote
                it.isHome = isHome
            })
        }
    }

    /**
     * Uses the same lookup as requestDelete, but posts on mediaActionEvent whatever isHome is.
     */
    fun requestDownload() {

        val targetSelectedIndex = selectedIndex
        val mediaItem = playlistAdapter.getMediaItem(targetSelectedIndex)
        val path = mediaItem.getMediaItemPath()
        appViewModel
            .mediaActionEvent.postValue(MediaActionEvent.DownloadRequest(pageId, path).also {
                it.isRemote = isRemote
                it.isHome = isHome

            })
    }


    override fun initObservers() {
        // Only mediaActionEvent is observed here, including for requests that isHome sent to
        // homeMediaActionEvent.
        appViewModel.mediaActionEvent.observeWithLifecycle(this) {
            handleMediaEvent(it)
        }

    }

    /**
     * Landscape stacks the centre buttons vertically on a transparent background, tints the back
     * icon white and takes its constraints from fragment_photo_preview_land. Portrait restores the
     * horizontal row, the nav background, the untinted icon and the constraints of
     * fragment_photo_preview. ConstraintSet.clone reads only constraints from the layout file, and
     * applyTo repositions the existing children of playerParentView, so no views are inflated
     * again.
     */
    fun applyOrientation(land: Boolean) {
        if (land) {
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).setOrientation(LinearLayout.VERTICAL)
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).setBackgroundColor(resources.getColor(android.R.color.transparent))
            requireView().findViewById<PressImageView>(R.id.viewBack).setImageTintList(
                ColorStateList.valueOf(Color.WHITE)
            )
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireContext(), R.layout.fragment_photo_preview_land)
            constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.playerParentView))
        } else {
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton).setOrientation(LinearLayout.HORIZONTAL)
            requireView().findViewById<LinearLayout>(R.id.viewCenterButton)
                .setBackgroundColor(resources.getColor(com.fendavel.resourcedidi.R.color.navBackground))
            requireView().findViewById<PressImageView>(R.id.viewBack).setImageTintList(null)
            val constraintSet = ConstraintSet()
            constraintSet.clone(requireContext(), R.layout.fragment_photo_preview)
            constraintSet.applyTo(requireView().findViewById(R.id.playerParentView))
        }
    }

    /**
     * Unlike requestDelete, it reads the item from mediaList, which stays aligned with the
     * playlist because a delete result removes the path from both.
     */
    fun requestShare() {
        val mediaItem = mediaList.get(selectedIndex)
        val path = mediaItem.getMediaItemPath()
        if (isHome) {
            appViewModel.homeMediaActionEvent.postValue(MediaActionEvent.ShareRequest(pageId, path).also {
                it.isRemote = isRemote
                it.isHome = isHome
            })
        } else {
            appViewModel.mediaActionEvent.postValue(MediaActionEvent.ShareRequest(pageId, path).also {
                it.isRemote = isRemote
                it.isHome = isHome
            })
        }
    }

    /**
     * Sets or clears only the light-status-bar bit and keeps the other visibility flags. When not
     * fullscreen, the bit is ORed in, which gives dark status icons; when fullscreen, it is
     * cleared by ANDing with its inverse. The flag exists from API 23, so older versions are left
     * unchanged.
     */
    fun applySystemUi(fullscreen: Boolean) {
        if (Build.VERSION.SDK_INT >= 23) {
            val decorView = requireActivity().getWindow().getDecorView()
            var flags = decorView.getSystemUiVisibility()
            val lightBar = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            if (!fullscreen) {
                flags = flags or lightBar
            } else {
                flags = flags and lightBar.inv()
            }
            decorView.setSystemUiVisibility(flags)
        }
    }

    /**
     * Sets the title from mediaList and then, on every call but the first, moves the pager to the
     * playlist selection. Example: a tap on thumbnail 5 sets selectedIndex to 5 and calls this, so
     * setCurrentItem(5) fires onPageSelected(5). That callback finds the playlist already at 5 and
     * calls this again, and because the pager is already on 5 the chain stops.
     */
    @SuppressLint("SetTextI18n")
    internal fun refreshPage() {
        // An empty list leaves the title empty.
        requireView().findViewById<TextView>(R.id.viewTitle).setText(mediaList.getOrNull(selectedIndex)?.getMediaItemFileName())
        if (suppressPageSync) {
            suppressPageSync = false
        } else {
            val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPager2)
            viewPager.setCurrentItem(this.playlistAdapter.getSelectedPosition())
        }

    }

    /**
     * Binds the toolbar buttons; initPageData binds the rotate button instead.
     */
    override fun initView() {

        requireView().findViewById<PressImageView>(R.id.viewBack).setOnClickListener { onBackClick(it) }
        requireView().findViewById<PressImageView>(R.id.viewDownload).setOnClickListener { onDownloadClick(it) }
        requireView().findViewById<PressImageView>(R.id.viewDelete1).setOnClickListener { onDeleteClick(it) }
        requireView().findViewById<PressImageView>(R.id.viewShare1).setOnClickListener { onShareClick(it) }
        requireView().findViewById<ImageView>(R.id.viewFullScreen).setOnClickListener { onFullScreenClick(it) }

    }


    /**
     * Order matters here. The fields and mediaList are read first, then the pager adapter and its
     * callback are set up, then the playlist adapter. refreshPage runs last, so its first call
     * only sets the title.
     */
    override fun initPageData(savedInstanceState: Bundle?) {

        // Bundle.getInt returns 0 for a missing key, so the -1 fallback for pageId applies only
        // when arguments is null.
        selectedIndex = arguments?.getInt("selectedIndex") ?: 0
        pageId = arguments?.getInt("pageId") ?: -1
        isRemote = arguments?.getBoolean("isRemote", false) ?: false
        isHome = arguments?.getBoolean("isHome", false) ?: false
        // A view made again (back from the back stack) starts from the arguments' list once more.
        mediaList.clear()
        mediaList.addAll(arguments?.getParcelableArrayList<MediaItem>("mediaList") ?: ArrayList())


        // The pager adapter gets mediaList itself, the same list that the playlist adapter
        // receives below.
        imageAdapter = MediaPreviewAdapter(requireView().findViewById<ViewPager2>(R.id.viewPager2), mediaList)
        requireView().findViewById<PressImageView>(R.id.viewShare1).setVisibility(
            if (!isRemote) View.VISIBLE else View.GONE
        )
        requireView().findViewById<PressImageView>(R.id.viewDownload).setVisibility(
            if (isRemote) View.VISIBLE else View.GONE
        )
        requireView().findViewById<ViewPager2>(R.id.viewPager2).setAdapter(imageAdapter)
        // Set before the callback is registered and with smooth scrolling off, so the pager opens
        // on the chosen item without an animated scroll.
        requireView().findViewById<ViewPager2>(R.id.viewPager2).setCurrentItem(selectedIndex, false)
        requireView().findViewById<ViewPager2>(R.id.viewPager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Each page change updates selectedIndex and resets the new page's rotation to 0. It
            // selects the thumbnail unless the playlist is already there, as when the change came
            // from a tap, and then refreshes the title.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectedIndex = position
                imageAdapter.rotate(selectedIndex, 0)
                if (selectedIndex != playlistAdapter.getSelectedPosition()) {
                    playlistAdapter.selectPosition(selectedIndex)
                }
                refreshPage()
            }
        })
        if (mediaList.isNotEmpty()) {
            // Runs when a thumbnail becomes selected. It copies the selection into selectedIndex
            // and lets refreshPage move the pager.
            playlistAdapter = PlaylistAdapter(mediaList, requireView().findViewById(R.id.viewPlayListRecyclerView)) {
                selectedIndex = playlistAdapter.getSelectedPosition()
                val item = playlistAdapter.getMediaItem(playlistAdapter.getSelectedPosition())
                requireView().findViewById<TextView>(R.id.viewTitle).setText(item.getMediaItemFileName())
                refreshPage()

            }
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView)
                .setLayoutManager(LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false))
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).setAdapter(playlistAdapter)
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).addItemDecoration(SpacingItemDecoration(
                verticalSpacing = DensityUtils.dpToPx(1),
                horizontalSpacing = DensityUtils.dpToPx(1)
            ))
            // Deferred with post, so selecting and scrolling run on a later main-thread pass,
            // after the layout manager, adapter and decoration above are set.
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).post {
                scrollToSelected()
            }
        }
        requireView().findViewById<ImageView>(R.id.viewRotationDegree).setOnClickListener {
            onRotateClick(it)
        }
        refreshPage()

    }

    /**
     * Any orientation other than landscape, including undefined, takes the portrait branch.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        applyOrientation(isLandscape)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
