package com.drameria.common.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.util.ViewModelTypes
import com.drameria.common.dismissDialog
import com.drameria.common.showMessage
import com.drameria.common.netstate.NetState
import com.drameria.common.netstate.NetStateHub
import common.viewmodel.BaseViewModel
import me.yokeyword.fragmentation.SupportFragment

/**
 * Fragment 基类
 */
abstract class BaseSupportFragment<VM : BaseViewModel> : SupportFragment() {
    // 当前 Fragment 的 ViewModel，由子类通过泛型指定
    lateinit var viewModel: VM
    // 所属宿主 Activity（用于上下文操作）
    lateinit var mActivity: AppCompatActivity
    // 根布局 View
    lateinit var rootView: View
    // 用于判断是否需要执行 preShowInit() 的一次性控制标志
    private var firstShowPending = true
    // 结果回调：用于接收启动的 Activity 返回的结果
    var resultCallback: ActivityResult.() -> Unit = {}
    // 启动器注册：用于接收启动的 Activity 的返回值
    var resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        resultCallback.invoke(result)
    }
    // View 缓存池，用于避免重复调用 findViewById
    private val viewCache = mutableMapOf<Int, View>()
    // Kept as single instances: adding one again for a recreated view does nothing, as the lifecycle and LiveData
    // hold an observer only once.
    private val viewModelEventForwarder = LifecycleEventObserver { source, event ->
        viewModel.dispatchEvent(event)
    }
    private val netStateObserver = Observer<NetState> {
        // When observe first runs, LiveData hands the current value to the new observer while firstShowPending is
        // still true, so that value is dropped. Only later changes reach onNetStateChanged.
        if (!firstShowPending) onNetStateChanged(it)
    }


    //---------------------私有方法


    /**
     * 创建ViewModel
     *
     * @return 模型实例
     */
    private fun createViewModel(): VM {
        // The view model is scoped to this fragment, not the host activity, so each fragment gets
        // its own instance.
        return ViewModelProvider(this)[ViewModelTypes.getVmClazz(this)]
    }

    //------------------protect



    /**
     * 初始化观察者
     */
    open fun initObservers() {
    }

    /**
     * 初始化点击与交互事件
     */
    open fun initListeners() {
    }

    /**
     * 初始化视图相关属性或绑定
     */
    open fun initView() {
    }

    /**
     * 初始化页面传参或初始数据
     *
     * @param savedInstanceState 状态保存数据
     */
    abstract fun initPageData(savedInstanceState: Bundle?)

    /**
     * 获取布局 ID
     */
    abstract fun getLayoutId(): Int

    /**
     * 在首次显示时初始化的内容（例如请求网络）
     */
    protected open fun preShowInit() {
    }

    /**
     * 可用网络状态回调
     *
     * @param netState 网络状态
     */
    protected open fun onNetStateChanged(netState: NetState) {
    }

    /**
     * 清空view缓存
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 查找视图
     *
     * @param viewId 视图id
     * @return 视图
     */
    open fun findCachedView(viewId: Int): View? {
        // Before onCreateView or after onDestroyView, view is null, so null is returned and
        // nothing is cached.
        return viewCache.getOrPut(viewId) { view?.findViewById<View>(viewId) ?: return null }
    }//----------------public

    /**
     * 页面恢复时尝试执行首次显示的延迟初始化
     */
    override fun onResume() {
        super.onResume()
        // 每次切换到前台，都可能从隐藏切换而来，尝试触发数据初始化逻辑
        postViewReady()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is reset for every new view, so a recreated view gets one more preShowInit; the net-state
        // observer stays the one added for the first view.
        firstShowPending = true

        // 初始化 ViewModel 实例
        viewModel = createViewModel()

        // 同步生命周期状态到 ViewModel，用于控制事件分发
        lifecycle.addObserver(viewModelEventForwarder)

        // initPageData runs before initView, initObservers and the loading subscription, so all of
        // them can rely on what it sets up.
        initPageData(savedInstanceState)    // 初始化传参或默认数据
        initView()          // 视图控件初始化
        initObservers()     // 初始化 LiveData 等观察者
        observeViewModelState()     // 监听 ViewModel 内部的 loading 状态
        initListeners()     // 初始化点击事件等交互监听
    }

    // 订阅多个 ViewModel 事件
    protected fun observeViewModels(vararg viewModels: BaseViewModel) {
        viewModels.forEach { vm ->
            vm.getEvents().showDialogLiveData.observe(this) {
                showLoading(if (it == -1) "" else getString(it!!))
            }
            vm.getEvents().loadingLiveData.observe(this) {
                hideLoading()
            }
        }
    }

    /**
     * 隐藏加载 UI
     */
    open fun hideLoading() {
        dismissDialog()
    }

    /**
     * 延迟检查逻辑：确保 UI 显示后 preShowInit 与网络状态监听只初始化一次
     */
    private fun postViewReady() {
        // During onResume the fragment still reports STARTED and becomes RESUMED only afterwards,
        // so this passes on a resume until the posted block clears the flag.
        if (lifecycle.currentState == Lifecycle.State.STARTED && firstShowPending) {
            // The block is posted, so it runs after onResume has returned. With no view nothing is
            // posted, and the flag stays true for the next resume.
            view?.post {
                preShowInit()
                NetStateHub.instance.netState.observe(this, netStateObserver)
                firstShowPending = false
            }
        }
    }

    /**
     * 绑定关联的 Activity
     *
     * @param context 相关联的上下文
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity; any other context throws ClassCastException here.
        mActivity = context as AppCompatActivity
    }

    /**
     * 创建Fragment视图
     *
     * @param inflater           膨胀
     * @param container          容器
     * @param savedInstanceState 保存实例状态
     * @return 视图
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        rootView = inflater.inflate(getLayoutId(), container, false)
        // Setting even a null listener makes the root clickable, so taps on empty areas stop here
        // and never reach views underneath.
        rootView.setOnClickListener(null)   // 阻止事件穿透（防止误触父容器点击）
        return rootView
    }

    /**
     * 订阅 ViewModel 的状态事件（加载中、关闭加载）
     */
    private fun observeViewModelState() {
        // Tied to the view, which calls this each time it is created, so a recreated view does not add a second pair.
        viewModel.getEvents().showDialogLiveData.observe(viewLifecycleOwner) {
            // A value of -1 gives empty text; any other value is a string resource id, and null
            // throws at !!.
            showLoading(if (it == -1) "" else getString(it!!))
        }
        viewModel.getEvents().loadingLiveData.observe(viewLifecycleOwner) {
            hideLoading()
        }
    }

    /**
     * Fragment销毁视图
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here keeps views of a destroyed layout from being returned for the next view.
        clearViewCache()
    }
    /**
     * 启动指定 Activity 并处理其返回结果
     *
     * @param activity 需要跳转的目标 Activity 类
     * @param block    返回结果回调
     */
    fun launchActivity(activity: Class<out Activity>, block: ActivityResult.() -> Unit) {
        // requireContext throws if the fragment is not attached.
        val intent = Intent(requireContext(), activity)
        // Single callback slot: a newer launch replaces an older pending callback.
        resultCallback = block
        resultLauncher.launch(intent)
    }

    /**
     * 启动指定 Intent 并处理其返回结果
     *
     * @param intent 需要跳转的目标 Intent
     * @param block  返回结果回调
     */
    fun launchIntent(intent: Intent, block: ActivityResult.() -> Unit) {
        resultCallback = block
        resultLauncher.launch(intent)
    }

    open fun showLoading(message: String = "请求网络中...") {
        // requireActivity throws if the fragment is detached.
        showMessage(requireActivity(), {  }, message)
    }

    open fun handleBackPress() {
        // A locked-landscape FullscreenChangeActivity host is switched back to portrait first, and
        // the back stack is left untouched.
        if (this.requireActivity() is FullscreenChangeActivity<*> && (this.requireActivity() as FullscreenChangeActivity<*>).isFullscreenOrientation) {
            (this.requireActivity() as? FullscreenChangeActivity<*>)?.apply {
                println("losdhuisdg $isFullscreenOrientation")
                setFullscreen(!isFullscreenOrientation)
            }
        } else if (requireActivity().supportFragmentManager.backStackEntryCount > 1) {
            // With more than one entry the stack is popped; with one or none the activity finishes
            // instead.
            this.requireActivity().supportFragmentManager.popBackStack()
        } else this.requireActivity().finish()
    }


}
