package com.drameria.common.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import app.util.ViewModelTypes
import com.drameria.common.dismissDialog
import com.drameria.common.showMessage
import com.drameria.common.netstate.NetState
import com.drameria.common.netstate.NetStateHub
import com.drameria.common.eventbus.EventBusHelper
import com.drameria.common.tracker.ActivityTracker
import common.viewmodel.BaseViewModel
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * activity 基类
 */
abstract class BaseSupportActivity<VM : BaseViewModel> : SupportActivity() {

    // 标记布局是否已手动加载，为 true 时不再自动 setContentView
    private var layoutLoaded = false
    // 当前页面的 ViewModel
    lateinit var viewModel: VM


    // 视图缓存：缓存 findViewById 结果
    private val viewCache = mutableMapOf<Int, View>()

    // Activity 结果回调处理器
    var resultCallback: ActivityResult.() -> Unit = {}

    // 注册结果处理器，接收目标 Activity 返回的结果
    var resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        resultCallback.invoke(result)
    }

    /**
     * The ViewModelProvider is scoped to this activity, so the same instance comes back after a
     * configuration change. It is called once from initComponents, before anything reads
     * viewModel.
     */
    fun createViewModel(): VM {
        return ViewModelProvider(this)[ViewModelTypes.getVmClazz(this)]
    }


    /**
     * 显示加载中对话框
     */
    open fun showLoading(message: String = "请求网络中...") {
        showMessage(this, {  }, message)
    }

    /**
     * 手动设置布局是否已加载（用于跳过默认 setContentView）
     *
     * @param loaded 是否已加载
     */
    fun setLayoutLoaded(loaded: Boolean) {
        // This only takes effect if called before onCreate reaches the layout check, for example
        // in a subclass onCreate ahead of super.onCreate.
        layoutLoaded = loaded
    }

    /**
     * Fragment 切换动画
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * 生命周期：页面创建
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTracker.register(this)
        // 注册 EventBus（如果子类需要）
        if (needsEventBus()) {
            EventBusHelper.getDefault().register(this)
        }
        // 若未手动加载布局，则自动设置布局
        if (!layoutLoaded && getLayoutId() != -1) {
            // A layout id of -1 means no layout, and then initFallbackView runs instead. Either
            // way, initComponents runs afterwards.
            setContentView(getLayoutId())
        } else {
            // 布局已手动加载或无布局 ID 时，交由子类初始化视图
            initFallbackView()
        }
        // 初始化子类组件（ViewModel、观察者、数据初始化等）
        initComponents(savedInstanceState)
    }
    /**
     * 生命周期：页面销毁
     */
    override fun onDestroy() {
        super.onDestroy()
        ActivityTracker.unregister(this)
        if (needsEventBus()) {
            EventBusHelper.getDefault().unregister(this)
        }
    }
    /**
     * 初始化页面内所有组件：ViewModel、状态订阅、视图逻辑等
     */
    private fun initComponents(savedInstanceState: Bundle?) {
        // 创建 ViewModel 实例
        viewModel = createViewModel()
        // 将生命周期事件分发给 ViewModel
        lifecycle.addObserver(LifecycleEventObserver { source, event ->
            viewModel.dispatchEvent(event)
        })
        // 订阅 ViewModel 状态（loading 等）
        observeViewModelState()
        // 初始化页面传参数据
        initPageData(savedInstanceState)
        // 初始化视图逻辑
        initView()
        initListener()
        // 初始化 LiveData / 监听器
        initObservers()
        // 监听网络变化
        NetStateHub.instance.netState.observe(this) {
            // This is subscribed last, after initObservers. LiveData delivers the current state
            // once the activity is started, then each change.
            onNetStateChanged(it)
        }
    }

    /**
     * 监听并分发 ViewModel 内部的状态（loading、dismissLoading）
     */
    private fun observeViewModelState() {
        viewModel.getEvents().showDialogLiveData.observe(this) {
            // A value of -1 shows the dialog with empty text. Any other value is read as a string
            // resource id, and a null emission throws at !!.
            showLoading(if (it == -1) "" else getString(it!!))
        }

        viewModel.getEvents().loadingLiveData.observe(this) {
            // The emitted value is ignored, so any emission hides the dialog.
            dismissLoading()
        }
    }

    /**
     * 订阅多个其他 ViewModel 的加载状态事件
     */
    protected fun observeViewModels(vararg viewModels: BaseViewModel) {
        // Calling this twice for the same view model adds a second pair of observers.
        viewModels.forEach { vm ->
            vm.getEvents().showDialogLiveData.observe(this) {
                showLoading(if (it == -1) "" else getString(it!!))
            }
            vm.getEvents().loadingLiveData.observe(this) {
                dismissLoading()
            }
        }
    }

    /**
     * 默认的 LiveData / Observer 初始化（子类可重写）
     */
    protected open fun initObservers() {
        // 子类可重写，实现 ViewModel 或其他数据源监听
    }

    /**
     * 如果未通过 setContentView 自动加载布局，可在此初始化控件
     */
    protected open fun initFallbackView() {
        // 用于部分页面未调用 setContentView 时，手动初始化 View
    }


    /**
     * 初始化页面的视图与事件监听
     */
    protected open fun initView() {
        // 初始化视图逻辑，例如点击事件等
    }

    /**
     * 初始化点击等事件监听，在 initView 之后调用
     */
    protected open fun initListener() {
    }

    /**
     * 初始化页面数据（传参、接口数据等）
     *
     * @param savedInstanceState 从 onCreate 中传来的状态保存
     */
    protected abstract fun initPageData(savedInstanceState: Bundle?)

    /**
     * 是否需要使用 EventBus
     */
    protected open fun needsEventBus(): Boolean = false

    /**
     * 隐藏加载中 UI（子类可重写）
     */
    protected open fun dismissLoading() {
        dismissDialog()
    }

    /**
     * 网络状态变换监听
     */
    protected open fun onNetStateChanged(netState: NetState) {
        // 网络状态变化回调
    }

    /**
     * 启动指定 Activity 并处理其返回结果
     *
     * @param activity 需要跳转的目标 Activity 类
     * @param block    返回结果回调
     */
    fun launchActivity(activity: Class<out Activity>, block: ActivityResult.() -> Unit) {
        val intent = Intent(this, activity)
        // There is only one callback slot. A second launch before the first result arrives
        // replaces it, and after recreation the slot holds the empty default again, so that result
        // is dropped.
        resultCallback = block
        // The launcher is registered in a property initializer, during construction, which
        // satisfies the rule that registerForActivityResult be called before STARTED.
        resultLauncher.launch(intent)
    }

    /**
     * 启动指定 Intent 并处理其返回结果
     *
     * @param intent 需要跳转的目标 Intent
     * @param block  返回结果回调
     */
    fun launchIntent(intent: Intent, block: ActivityResult.() -> Unit) {
        // This shares the single callback slot with launchActivity.
        resultCallback = block
        resultLauncher.launch(intent)
    }

    /**
     * 获取布局 ID，供 setContentView 使用；返回 -1 时不自动设置布局
     */
    protected abstract fun getLayoutId(): Int

    /**
     * 清除控件缓存（通常用于 View 被销毁时清除引用）
     */
    protected open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 查询并缓存视图控件
     *
     * @param viewId 控件 id
     * @return 控件实例
     */
    open fun findCachedView(viewId: Int): View? {
        // The return null is a non-local return out of getOrPut, so a missing view is not cached
        // and is looked up again on the next call. Found views stay cached until clearViewCache
        // runs.
        return viewCache.getOrPut(viewId) { findViewById(viewId) ?: return null }
    }
}
