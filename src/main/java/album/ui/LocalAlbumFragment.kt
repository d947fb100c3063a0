/*
 * Hosts the local album as two AlbumFragment pages, video and photo, in a ViewPager2, with a radio
 * tab bar and an edit mode for selecting, deleting and sharing. Tabs and pager keep each other in
 * step. The toolbar buttons do not touch media themselves. They post MediaActionEvent objects to
 * the app-level AppMediaViewModel, tagged with the current page's id from pageTypes, and the album
 * pages act on them. Edit mode is held in the edit button's selected state and is left by back,
 * the back arrow or an EditCancelled event.
 */
package album.ui

import adapters.FragmentItemAdapter
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.control.AlbumEventHolder
import app.media.AppMediaViewModel
import app.media.MediaActionEvent
import com.drameria.common.base.BaseApp
import com.drameria.common.base.BaseSupportFragment
import com.drameria.common.ex.observeWithLifecycle
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R

@SuppressLint("UseSwitchCompatOrMaterialCode")
class LocalAlbumFragment : BaseSupportFragment<AlbumEventHolder>() {

    private lateinit var pagerAdapter: FragmentItemAdapter
    private var isEditing = false

    /**
     * Resolved lazily from BaseApp's app-level provider, so screens using that provider share one
     * instance. Throws if the Application does not extend BaseApp.
     */
    val appViewModel: AppMediaViewModel by lazy {
        (requireActivity().application as? BaseApp)?.getAppViewModelProvider()
            ?.get(AppMediaViewModel::class.java)
            ?: throw NullPointerException("你的Application没有继承框架自带的BaseApp类，暂时无法使用getAppViewModel该方法")
    }
    private val fragments = ArrayList<Fragment>()
    /**
     * String resource ids, indexed by pager position. They serve as each child's page id and as
     * the target of every posted event, so they must be filled in initPageData before any button
     * reads pageTypes[currentItem].
     */
    private val pageTypes = ArrayList<Int>()

    companion object {
        fun newInstance(isHome: Boolean = true): LocalAlbumFragment {
            val bundle = Bundle()
            bundle.putBoolean("isHome",isHome)
            val fragment = LocalAlbumFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initObservers() {
        // Events from the shared view model arrive only while this fragment's lifecycle allows
        // observation.
        appViewModel.albumActionEvent.observeWithLifecycle(this) { action ->
            when (action) {
                is MediaActionEvent.EditCancelled -> {
                    // 重置UI状态
                    setEditMode(false)
                }

                is MediaActionEvent.SelectionChanged -> {
                    // A SelectionChanged that another receiver has already marked handled is
                    // ignored here.
                    if (!action.handled) {
                        resetSelection(action.selectedCount)
                    }
                }
                else -> {}
            }
        }
    }

    override fun onBackPressedSupport(): Boolean {
        val editButton = requireView().findViewById<PressImageView>(R.id.viewEdit)
        // While editing, back only leaves edit mode and returns true to consume the press.
        // Otherwise the base class decides.
        if (editButton.isSelected){
            editButton.isSelected = false
            setEditMode(false)
            return true
        }else{
           return super.onBackPressedSupport()
        }
    }

    override fun initView() {
        val viewPager  =  requireView().findViewById<ViewPager2>(R.id.viewPagerView)
        // The pager does not save or restore its own view state.
        viewPager.isSaveEnabled = false
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Keeps the tab bar in step with swipes. Position 0 checks the video tab and 1 the
                // photo tab.
                if (position == 0){

                    requireView().findViewById<RadioButton>(R.id.rbNormal).isChecked = true
                }else if (position == 1){

                    requireView().findViewById<RadioButton>(R.id.rbPhoto).isChecked = true
                }

            }
        })

        requireView().findViewById<RadioGroup>(R.id.viewFileType).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rbNormal -> {
                    viewPager.currentItem = 0
                }

                R.id.rbPhoto -> {
                    viewPager.currentItem = 1
                }
            }

        }
        requireView().findViewById<PressImageView>(R.id.viewBack).apply {
            setOnClickListener {
                val view = requireView().findViewById<PressImageView>(R.id.viewEdit)
                if (view.isSelected){
                    view.isSelected = false
                    setEditMode(false)
                }else{
                    handleBack()
                }

            }

        }

        requireView().findViewById<PressImageView>(R.id.viewEdit).apply {
            setOnClickListener {
                val view = requireView().findViewById<PressImageView>(R.id.viewEdit)
                // isEditing gets the state being entered, which is the opposite of the button's
                // current selection. For example, an unselected button means setEditMode(true).
                // Select All is cleared so each session starts with it off.
                isEditing = !view.isSelected
                requireView().findViewById<PressImageView>(R.id.viewSelectAll).isSelected = false
                setEditMode(!view.isSelected)
            }
        }
        requireView().findViewById<PressImageView>(R.id.viewDelete).setOnClickListener {
            // The event names the visible page. On position 1 it carries
            // R.string.text_album_photo. handled=false marks it as not yet consumed, and postValue
            // delivers it later on the main thread.
            appViewModel.mediaActionEvent.postValue(MediaActionEvent.DeleteRequest(pageTypes[viewPager.currentItem]).apply { handled = false })
        }

        requireView().findViewById<PressImageView>(R.id.viewShare).setOnClickListener {
            appViewModel.mediaActionEvent.postValue(MediaActionEvent.ShareRequest(pageTypes[viewPager.currentItem]).apply { handled = false })
        }


        requireView().findViewById<PressImageView>(R.id.viewSelectAll).setOnClickListener {
            val view = requireView().findViewById<PressImageView>(R.id.viewSelectAll)
            // The button's new selected state is sent as the select-all value for the current
            // page.
            view.isSelected = !view.isSelected
            appViewModel.mediaActionEvent.postValue(MediaActionEvent.SelectAllChanged(pageTypes[viewPager.currentItem],view.isSelected).apply { handled = false })
        }
    }

    override fun initPageData(bundle: Bundle?) {
        val isHome = arguments?.getBoolean("isHome")
        pageTypes.add(R.string.text_album_video)
        pageTypes.add(R.string.text_album_photo)
        // Both pages get true for isHome, so tapping an item opens its viewer through
        // SkipActivity.
        fragments.add(AlbumFragment.newInstance(pageTypes[0],true))
        fragments.add(AlbumFragment.newInstance(pageTypes[1],true))

        pagerAdapter = FragmentItemAdapter(this@LocalAlbumFragment, fragments)
        val view = requireView().findViewById<ViewPager2>(R.id.viewPagerView)
        view.adapter = pagerAdapter
        // With a limit of 2, both pages stay created while the user switches between them.
        view.offscreenPageLimit = 2
        System.out.println("itemPageList= ${pagerAdapter.itemCount}")


    }

    fun resetSelection(newCount: Int) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_local_album
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    fun handleBack() {
        System.out.println("bnhsdjkfabfk  ${(requireActivity().supportFragmentManager.backStackEntryCount<=1)}")
        // With one back stack entry or none, the activity is finished. Otherwise pop() is called.
        if ((requireActivity().supportFragmentManager.backStackEntryCount<=1)) {
            requireActivity().finish()
        } else {
            pop()
        }
    }

    // 切换编辑模式
    fun setEditMode(enabled: Boolean) {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewPagerView)
        // Only the visible page is told that edit mode changed.
        appViewModel.mediaActionEvent.postValue(MediaActionEvent.EditModeChanged(pageTypes[viewPager.currentItem], enabled).apply { handled = false })


        // 切换底部操作栏显示
        val bottomActionBar = requireView().findViewById<Group>(R.id.bottomBarGroup)
        bottomActionBar.visibility = if (enabled) View.VISIBLE else View.GONE

// 更新按钮状态
       requireView().findViewById<PressImageView>(R.id.viewEdit).apply {
            isSelected = enabled
        }

// 禁用/启用顶部标签交互
        viewPager.isUserInputEnabled = !enabled // 禁用左右滑动
        val tabLayout = requireView().findViewById<RadioGroup>(R.id.viewFileType)
        for (i in 0 until tabLayout.childCount) {
            tabLayout.getChildAt(i).isEnabled = !enabled

        }

// 进入编辑模式时重置选择
        if (enabled) resetSelection(0)
    }

}
