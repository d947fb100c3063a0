/*
 * Shows a landscape photo preview: a full-size ViewPager2 and a horizontal thumbnail playlist,
 * both built on the same mediaList and kept on one selectedIndex. newInstance packs the list,
 * start index, pageId and the isRemote/isHome flags into arguments, and initPageData reads them
 * back and builds both adapters. A swipe in the pager or a tap on a thumbnail updates
 * selectedIndex, then updateTitleAndPager syncs the title and the pager. Delete, download and
 * share post events tagged with pageId, isRemote and isHome to an app-wide view model. Delete
 * results arriving on mediaActionEvent remove the matching path from the list and both adapters.
 */
package album.ui

import adapters.MediaPreviewAdapter
import adapters.PlaylistAdapter
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drameria.common.base.BaseApp
import com.drameria.common.base.BaseSupportFragment
import com.drameria.common.ex.observeWithLifecycle
import com.drameria.common.ex.onThrottledClick
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.MediaItem
import common.viewmodel.BaseViewModel
import app.media.AppMediaViewModel
import app.media.MediaActionEvent
import util.DensityUtils
import util.SpacingItemDecoration

class LandscapePhotoPreviewFragment  : BaseSupportFragment<BaseViewModel>() {
    /**
     * This one list instance is handed to both adapters, so every removal has to be applied here
     * and through removeByPath on each adapter to keep positions aligned.
     */
    private val mediaList: ArrayList<MediaItem> = ArrayList()
    /**
     * Index of the shown item. Pager swipes and thumbnail taps both write it, and the action
     * methods read the current path from it.
     */
    private var selectedIndex: Int = 0
    /**
     * Stays -1 when no pageId argument exists. Delete and download results are applied only when
     * their pageId equals this value.
     */
    private var pageId: Int = -1
    private var isRemote: Boolean = false
    private var isHome: Boolean = false

    private lateinit var imageAdapter: MediaPreviewAdapter
    private lateinit var adapter: PlaylistAdapter

    override fun getLayoutId(): Int = R.layout.fragment_photo_preview_land
    /**
     * The view model comes from BaseApp's own provider rather than this fragment's, so every
     * screen using that provider shares one instance and its events. Any other Application type
     * throws NullPointerException on first access.
     */
    private val appViewModelLazy: AppMediaViewModel by lazy {
        val app = requireActivity().application as? BaseApp
            ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
        app.getAppViewModelProvider().get(AppMediaViewModel::class.java)
    }

    fun getAppViewModel(): AppMediaViewModel{
        return appViewModelLazy
    }
    fun postDeleteRequest() {
        // The path is read from the playlist adapter, so this needs adapter to be initialised,
        // which initPageData does only for a non-empty list.
        val path = adapter.getMediaItem(selectedIndex).mediaItemPath
        // Home previews send deletes on homeMediaActionEvent and all others on mediaActionEvent. The result is
        // observed only on mediaActionEvent.
        if(isHome){
            getAppViewModel().homeMediaActionEvent.postValue(
                MediaActionEvent.DeleteRequest(pageId, path).apply {
                    this.isRemote = this@LandscapePhotoPreviewFragment.isRemote
                    this.isHome = this@LandscapePhotoPreviewFragment.isHome
                }
            )
        }else{
            getAppViewModel().mediaActionEvent.postValue(
                MediaActionEvent.DeleteRequest(pageId, path).apply {
                    this.isRemote = this@LandscapePhotoPreviewFragment.isRemote
                    this.isHome = this@LandscapePhotoPreviewFragment.isHome
                }
            )
        }
    }

    fun postDownloadRequest() {
        // As with delete, the path comes from the playlist adapter at the current index.
        val path = adapter.getMediaItem(selectedIndex).mediaItemPath
        // Downloads always go to mediaActionEvent, whatever isHome is.
        getAppViewModel().mediaActionEvent.postValue(
            MediaActionEvent.DownloadRequest(pageId, path).apply {
                this.isRemote = this@LandscapePhotoPreviewFragment.isRemote
                this.isHome = this@LandscapePhotoPreviewFragment.isHome
            }
        )
    }

    fun postShareRequest() {
        // Reads mediaList directly; it is the same list the playlist holds, so the index points at
        // the same item.
        val path = mediaList[selectedIndex].mediaItemPath
        if(isHome){
            getAppViewModel().homeMediaActionEvent.postValue(
                MediaActionEvent.ShareRequest(pageId, path).apply {
                    this.isRemote = this@LandscapePhotoPreviewFragment.isRemote
                    this.isHome = this@LandscapePhotoPreviewFragment.isHome
                }
            )
        }else{
            getAppViewModel().mediaActionEvent.postValue(
                MediaActionEvent.ShareRequest(pageId, path).apply {
                    this.isRemote = this@LandscapePhotoPreviewFragment.isRemote
                    this.isHome = this@LandscapePhotoPreviewFragment.isHome
                }
            )
        }
    }

    /**
     * Changes only the light-status-bar bit and keeps every other visibility flag. On API levels
     * below 23 (M) the call does nothing.
     */
    fun setLightStatusBar(lightMode: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = requireActivity().window.decorView
            var flags = decorView.systemUiVisibility
            flags = if (lightMode) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // Clearing uses AND with the inverted bit, so a flag that is already clear stays
                // clear.
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            decorView.systemUiVisibility = flags
        }
    }

    override fun initObservers() {
        // The observer is bound to this fragment's lifecycle. Delete results are handled, and
        // every other event type falls through to the empty else branch.
        getAppViewModel().mediaActionEvent.observeWithLifecycle(this) { event ->
            when (event) {
                is MediaActionEvent.DeleteResultEvent -> {
                    println("=======DeleteResultEvent  pageId=${pageId}  success=${event.path} isRemote =${isRemote}  isHome=${event.isHome}")
                    // The match uses pageId and isRemote but not isHome. A result for page 3 with
                    // isRemote=true is applied only when this preview has the same two values.
                    if (event.pageId == pageId && event.isRemote == isRemote  ) {
                        // mediaList and the pager follow the playlist, so title and share stay right.
                        mediaList.removeAll { it.mediaItemPath == event.path }
                        adapter.removeByPath(event.path)
                        imageAdapter.removeByPath(event.path)
                        // Once the last thumbnail is gone, the screen closes instead of showing an
                        // empty pager.
                        if (adapter.itemCount == 0) handleBackPress()
                    }
                }

                is MediaActionEvent.DownloadResultEvent -> {
                    println("=======DownloadResultEvent  pageId=${pageId}  success=${event.path} isRemote =${isRemote}")
                    if (event.pageId == pageId ) {
                        if (event.isRemote) {
                        }
                    }
                }

                else -> {}
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTitleAndPager() {
        // An empty list leaves the title empty.
        requireView().findViewById<TextView>(R.id.viewTitle).text =
            mediaList.getOrNull(selectedIndex)?.mediaItemFileName
        // Without this guard, a pager swipe would call setCurrentItem on itself. When a thumbnail
        // tap sets selectedIndex to 2 while the pager shows 0, the pager moves, onPageSelected
        // fires with 2, and this check then sees no difference.
        if (requireView().findViewById<ViewPager2>(R.id.viewPager2).currentItem != selectedIndex) {
            requireView().findViewById<ViewPager2>(R.id.viewPager2)
                .setCurrentItem(selectedIndex)
        }
    }

    override fun initView() {
        //各种点击事件
        requireView().findViewById<PressImageView>(R.id.viewBack)
            .setOnClickListener { handleBackPress() }

        requireView().findViewById<PressImageView>(R.id.viewDownload)
            .setOnClickListener { postDownloadRequest() }

        requireView().findViewById<PressImageView>(R.id.viewDelete1)
            .setOnClickListener { postDeleteRequest() }

        requireView().findViewById<PressImageView>(R.id.viewShare1)
            .setOnClickListener {
                // The click goes through onThrottledClick before a share is posted.
                it.onThrottledClick({
                    postShareRequest()
                })
            }
    }

    /**
     * 获取跳转页面传递的参数<p>
     * Obtain the parameters passed by the jump page<p>
     */
    override fun initPageData(bundle: Bundle?) {
        // Bundle.getInt already returns 0 for a missing key; the elvis fallback applies only when
        // arguments itself is null. So pageId becomes 0, not -1, when arguments exist but lack it.
        selectedIndex = arguments?.getInt("selectedIndex") ?: 0
        pageId = arguments?.getInt("pageId") ?: -1
        isRemote = arguments?.getBoolean("isRemote", false) ?: false
        isHome = arguments?.getBoolean("isHome", false) ?: false
        // A missing list becomes an empty one. In that case the playlist adapter is never created.
        val parcelableMediaList: ArrayList<MediaItem> =
            arguments?.getParcelableArrayList("mediaList") ?: ArrayList()
        // Items are put in the same list instance that both adapters are given; a view made again
        // (back from the back stack) starts from the arguments' list once more.
        mediaList.clear()
        mediaList.addAll(parcelableMediaList)

        imageAdapter = MediaPreviewAdapter(
            requireView().findViewById(R.id.viewPager2),
            mediaList
        )

        //远程播放界面，不显示分享按钮
        requireView().findViewById<PressImageView>(R.id.viewShare1).visibility =
            if (isRemote) View.GONE else View.VISIBLE
        //远程播放界面，显示下载按钮
        requireView().findViewById<PressImageView>(R.id.viewDownload)
            .visibility = if (isRemote) View.VISIBLE else View.GONE

        // The pager gets its adapter before setCurrentItem, because a position cannot be applied
        // to a pager that has no items.
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = imageAdapter
        // With false, the start index is shown without an animated scroll from page 0.
        requireView().findViewById<ViewPager2>(R.id.viewPager2)
            .setCurrentItem(selectedIndex, false)
        // The callback refers to adapter, which is assigned further down. The pager can call it
        // before that assignment.
        requireView().findViewById<ViewPager2>(R.id.viewPager2)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    selectedIndex = position
                    // The check stops a tap in the playlist from being applied to the playlist a
                    // second time once the pager reports the same page.
                    if (selectedIndex != adapter.getSelectedPosition()) {
                        adapter.selectPosition(selectedIndex)
                    }
                    updateTitleAndPager()
                }
            })

        // The playlist is built only for a non-empty list. Its tap callback moves the pager
        // through updateTitleAndPager.
        if (mediaList.isNotEmpty()) {
            adapter = PlaylistAdapter(
                mediaList,
                requireView().findViewById(R.id.viewPlayListRecyclerView)
            ) { position ->
                selectedIndex = position
                updateTitleAndPager()
            }
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView)
                .addItemDecoration(SpacingItemDecoration(right = DensityUtils.dp(1), bottom = DensityUtils.dp(1)))
            // Posting waits until the RecyclerView has had a layout pass, so the start thumbnail
            // is highlighted after its views exist.
            requireView().findViewById<RecyclerView>(R.id.viewPlayListRecyclerView).post {
                adapter.selectPosition(selectedIndex)
            }
        }
        // Sets the initial title, or leaves it empty for an empty list.
        updateTitleAndPager()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Every value the screen needs travels in the arguments Bundle, so initPageData can
         * rebuild the state whenever the view is created again.
         */
        fun newInstance(
            mediaList: ArrayList<MediaItem>,
            selectedIndex: Int,
            pageId: Int,
            isRemote: Boolean,
            isHome:Boolean
        ): LandscapePhotoPreviewFragment {
            val fragment = LandscapePhotoPreviewFragment()
            val args = Bundle().apply {
                putParcelableArrayList("mediaList", mediaList)
                putInt("selectedIndex", selectedIndex)
                putInt("pageId", pageId)
                putBoolean("isRemote", isRemote)
                putBoolean("isHome", isHome)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
