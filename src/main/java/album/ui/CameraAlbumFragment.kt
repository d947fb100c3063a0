/*
 * Hosts a two-page album pager for video and photo pages, built from AlbumPageFragment, and turns
 * toolbar taps into MediaActionEvent values posted on the application-scoped AppMediaViewModel.
 * Each posted event carries the title resource id of the current page, which identifies the page
 * it is meant for. Edit cancellation comes back through albumActionEvent. The radio group and the
 * pager follow each other in both directions. titleResIds must be filled by initPageData before
 * onEnter builds the pages and before any button posts, because both index into that list.
 */
package album.ui

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import adapters.FragmentItemAdapter
import app.control.CameraAlbumViewModel
import com.drameria.common.base.BaseApp
import com.drameria.common.base.BaseSupportFragment
import com.drameria.common.ex.observeWithLifecycle
import com.quatenor.ascy.R
import app.media.AppMediaViewModel
import app.media.MediaActionEvent
import kotlinx.android.synthetic.main.fragment_camera_album.*

class CameraAlbumFragment : BaseSupportFragment<CameraAlbumViewModel>(),
    CameraAlbumViewModel.AlbumNavigator {


    // 绑定到应用级 AppMediaViewModel
    private val appMediaViewModel: AppMediaViewModel by lazy {
        // Gets the ViewModel from the application-level provider rather than this fragment's own
        // store, and throws if the Application is not a BaseApp.
        val app = requireActivity().application as? BaseApp
            ?: throw NullPointerException(
                "你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法"
            )
        app.getAppViewModelProvider()[AppMediaViewModel::class.java]
    }

    // Assigned in onEnter; reading it before then throws, because it is lateinit.
    private lateinit var pagerAdapter: FragmentItemAdapter
    private val fragments = mutableListOf<Fragment>()
    private var editing = false
    // Holds the title ids in page order: index 0 is video and index 1 is photo. The same id is the
    // page key on every posted event.
    private val titleResIds = mutableListOf<Int>()


    override fun getLayoutId() = R.layout.fragment_camera_album

    override fun initObservers() {

        // Observed with this fragment's lifecycle. EditCancelled leaves edit mode without touching
        // viewEdit first, because setEditMode itself clears the selection.
        appMediaViewModel.albumActionEvent.observeWithLifecycle(this) { e ->
            when (e) {
                is MediaActionEvent.EditCancelled -> setEditMode(false)
                is MediaActionEvent.TabChanged -> onTabChanged(e.position)
                else -> Unit
            }
        }

    }


    override fun onExit() {
        requireActivity().finish()
    }


    // Back first leaves edit mode when it is active, and otherwise defers to viewModel.back. It
    // always returns true, so the press counts as consumed.
    override fun onBackPressedSupport(): Boolean {
        if (viewEdit.isSelected) {
            viewEdit.isSelected = false
            setEditMode(false)
        } else {
            viewModel.back()
        }
        return true
    }

    override fun initView() {

        viewBack.setOnClickListener {
            if (viewEdit.isSelected) {
                viewEdit.isSelected = false
                setEditMode(false)
            } else {
                // Reached only outside edit mode, so this ends in viewModel.back.
                onBackPressedSupport()
            }
        }

        //View Page2 监听
        viewPagerView.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Keeps the radio buttons in step with swipes: position 0 checks rbNormal and position
            // 1 checks rbPhoto.
            override fun onPageSelected(position: Int) {
                // 选中与当前页对应的单选按钮
                when (position) {
                    0 -> {
                        rbNormal.isChecked = true
                        rbNormal.resources.getColor(com.fendavel.resourcedidi.R.color.file_text_color)
                    }

                    1 -> {
                        rbPhoto.isChecked = true
                        rbPhoto.resources.getColor(com.fendavel.resourcedidi.R.color.file_text_color)
                    }
                }
            }
        })
        // 监听单选按钮的切换事件
        viewFileType.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Maps the checked button to a page index, so tapping rbPhoto moves the pager to
                // page 1.
                com.renvofen.device_case_app.R.id.rbNormal -> viewPagerView.currentItem = 0
                com.renvofen.device_case_app.R.id.rbPhoto -> viewPagerView.currentItem = 1
            }
        }
        // Toggles edit mode. An unselected viewEdit gives setEditMode(true), which selects it.
        // Select-all is cleared so each session starts with nothing selected.
        viewEdit.setOnClickListener {
            editing = viewEdit.isSelected.not()
            viewSelectAll.isSelected = false
            setEditMode(viewEdit.isSelected.not())
        }


        // Delete and download only post a request keyed by the current page's title id; this
        // fragment does nothing else for them.
        viewDelete.setOnClickListener {
            // 告诉当前页面：执行删除
            appMediaViewModel.mediaActionEvent.postValue(
                MediaActionEvent.DeleteRequest(
                    titleResIds[viewPagerView.currentItem]
                ).apply { setRemote(true) }
            )
        }

        viewDownload.setOnClickListener {
            // 告诉当前页面：开始下载
            appMediaViewModel.mediaActionEvent.postValue(
                MediaActionEvent.DownloadRequest(
                    titleResIds[viewPagerView.currentItem]
                ).apply { setRemote(true) }
            )
        }

        viewSelectAll.setOnClickListener {
            // The state is flipped before posting, so the posted flag is the new state; for
            // example, an unselected button posts true.
            viewSelectAll.isSelected = !viewSelectAll.isSelected
            appMediaViewModel.mediaActionEvent.postValue(
                MediaActionEvent.SelectAllChanged(
                    titleResIds[viewPagerView.currentItem],
                    viewSelectAll.isSelected
                ).apply { setUserAction(true); setRemote(true) }
            )
        }


    }

    override fun initPageData(bundle: Bundle?) {
        titleResIds.add(com.drameria.resourcelibrary.R.string.text_album_video)
        titleResIds.add(com.drameria.resourcelibrary.R.string.text_album_photo)
        // Runs after the title ids are filled, so they are available to everything that follows.
        viewModel.initEvent(this)
    }

    override fun onEnter() {
        fragments.add(AlbumPageFragment.newInstance(titleResIds[0]))
        fragments.add(AlbumPageFragment.newInstance(titleResIds[1]))
        pagerAdapter = FragmentItemAdapter(this, fragments)
        viewPagerView.adapter = pagerAdapter
        // With two pages, a limit of 2 keeps both pages created while the other one is shown.
        viewPagerView.offscreenPageLimit = 2
    }


    private fun onTabChanged(position: Int) {
    }

    // Posts the new mode to the current page, then shows the bottom bar and locks swiping and the
    // radio buttons while editing. This keeps the current page index, which is also the event key,
    // fixed during an edit.
    private fun setEditMode(isEdit: Boolean) {
        appMediaViewModel.mediaActionEvent.postValue(
            MediaActionEvent.EditModeChanged(
                titleResIds[viewPagerView.currentItem],
                isEdit
            ).apply { setRemote(true) }
        )
        bottomBarGroup.isVisible = isEdit
        viewEdit.isSelected = isEdit
        viewPagerView.isUserInputEnabled = !isEdit
        val count = viewFileType.childCount
        for (i in 0 until count) {
            viewFileType.getChildAt(i).isEnabled = !isEdit
        }
        if (isEdit) {
            onTabChanged(0)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Returns the fragment with an empty arguments bundle.
         */
        fun newInstance(): CameraAlbumFragment {
            val args = Bundle()
            val fragment = CameraAlbumFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
