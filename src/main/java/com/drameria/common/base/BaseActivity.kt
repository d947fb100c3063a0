/*
 * A base activity that ties one ViewModel to the screen and launches other activities for a
 * result. onCreate registers the activity with ActivityTracker and either sets getLayoutId() or
 * calls onCustomLayoutInit. It then runs initPage, which creates the ViewModel, forwards lifecycle
 * events to it, routes its loading events to the dialog, and calls initViews and onPostInit before
 * it starts watching NetStateHub. Every launch goes through one launcher that is registered when
 * the activity is built, and through one callback that can be replaced, so a result reaches only
 * the block passed to the latest launch.
 */
package com.drameria.common.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.drameria.common.dismissDialog
import com.drameria.common.showMessage
import com.drameria.common.tracker.ActivityTracker
import com.drameria.common.netstate.NetState
import com.drameria.common.netstate.NetStateHub
import app.util.ViewModelTypes
import common.viewmodel.BaseViewModel

/**
 * Desc 基类
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {

    /**
     * 显示进度弹框
     */
    open fun showLoading(message: String = "请求网络中...") {
        // The dismiss callback passed here is a no-op, so closing the dialog triggers nothing in
        // the activity.
        showMessage(this, ActivityNoOpDismissCallback.DEFAULT_CALLBACK, message)
    }

    /**
     * Only views that were found are stored, so an id that is missing is searched again on every
     * call. Entries stay until clearViewCache runs, and this class never calls it.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    open fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Once an id is cached, later calls return that same View without searching, even if the
     * content view has been replaced since.
     */
    open fun findViewCached(@IdRes id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * onCreate reads this before it picks a layout, so a subclass must set it before
     * super.onCreate to have onCustomLayoutInit used instead of setContentView.
     */
    var isCustomLayout = false
    /**
     * This is assigned in initPage. Reading it earlier through getViewModel or observeLoadingState
     * throws.
     */
    private lateinit var viewModel: VM //ViewModel
    //  设置当前的viewModel
    fun setViewModel(vm: VM) {
        viewModel = vm
    }

    //获得绑定的viewModel
     fun createViewModel(): VM {
        // getVmClazz casts unchecked: it must resolve to this activity's VM type, or the mismatch only
        // surfaces where VM is later used.
        return ViewModelProvider(this).get(ViewModelTypes.getVmClazz(this))
    }

    abstract fun getLayoutId(): Int //布局

    abstract fun initViews(savedInstanceState: Bundle?) //布局初始化



    // 使用默认实现的回调实例
    private var resultCallback: (ActivityResult) -> Unit = Companion.DEFAULT_RESULT_CALLBACK

    /**
     * The launcher reads resultCallback only when a result arrives, so a callback set here applies
     * to a launch that is already pending.
     */
    fun setResultCallback(callback: (ActivityResult) -> Unit) {
        resultCallback = callback
    }

    /**
     * The default callback ignores every result. It only applies until a launch or
     * setResultCallback replaces it.
     */
    companion object {
        private val DEFAULT_RESULT_CALLBACK = object : (ActivityResult) -> Unit {
            override fun invoke(result: ActivityResult) {
                handleResult(result)
            }

            // 默认的处理逻辑，为空实现
            private fun handleResult(result: ActivityResult) {
                // 默认空实现
            }
        }
    }

    fun getResultCallback(): (ActivityResult) -> Unit {
        return resultCallback
    }

    /**
     * The launcher is registered as the activity is built, because registerForActivityResult must
     * be called before the activity reaches STARTED. The lambda calls whatever resultCallback
     * holds at the moment the result is delivered.
     */
    private var resultLauncher: ActivityResultLauncher<Intent> = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        resultCallback(result)
    }

    /**
     * Later calls to launchActivityForResult and launchIntent use the launcher set here. Its
     * results reach resultCallback only if that launcher invokes it itself.
     */
    fun setResultLauncher(launcher: ActivityResultLauncher<Intent>) {
        resultLauncher = launcher
    }

    fun getResultLauncher(): ActivityResultLauncher<Intent> {
        return resultLauncher
    }

     open fun dismissLoading(){
        dismissDialog()
    }

    /**
     * A title of -1 shows an empty message. Any other value must be a string resource id, and a
     * null title throws at the !!.
     */
    private fun onVmLoadingRes(@StringRes title: Int?) {
        showLoading(if (title == -1) "" else getString(title!!))
    }

    /**
     * The Boolean is ignored, so any emission on loadingLiveData closes the dialog.
     */
    private fun onDismissLoadingFromVm(dismiss: Boolean?) {
        dismissLoading()
    }

    //注册 UI 事件
    fun observeViewModels(vararg viewModels: BaseViewModel) {
        // The extra ViewModels send their loading events to the same dialog as the page's own
        // ViewModel, and they are tied to this activity's lifecycle.
        for (vm in viewModels) {
            vm.getEvents().showDialogLiveData.observe(this, ::onVmLoadingRes)
            vm.getEvents().loadingLiveData.observe(this, ::onDismissLoadingFromVm)
        }
    }

    //跳转Activity并接收返回结果
    fun launchActivityForResult(
        activity: Class<out Activity>,
        block: (ActivityResult) -> Unit
    ) {
        // If two launches overlap, the second one overwrites this block, and both results go to
        // the second block.
        resultCallback = block // 每次启动都更新 callback
        val intent = Intent(this, activity)
        resultLauncher.launch(intent)
    }

    fun launchIntent(
        intent: Intent,
        block: (ActivityResult) -> Unit
    ) {
        resultCallback = block // 每次启动都更新 callback
        resultLauncher.launch(intent)
    }

    //返回键监听
    override fun onBackPressed() {
        // With one entry or none, the activity finishes instead of popping. For example, a count
        // of 1 finishes the activity, and a count of 2 pops back to the first entry.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            finish()
        } else supportFragmentManager.popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /// 注册当前 Activity
        ActivityTracker.register(this)
        // isCustomLayout is read only at this point, so changing it after onCreate has no effect.
        if (!isCustomLayout) {
            setContentView(getLayoutId())
        } else {
            onCustomLayoutInit()
        }
        // initPage runs after the content view is set, so initViews can already find its views.
        initPage(savedInstanceState)

    }


    /**
     * Order matters here. The ViewModel must be set before the lifecycle observer and
     * observeLoadingState read it, and initViews and onPostInit run before the network observer is
     * added.
     */
    fun initPage(savedInstanceState: Bundle?) {
        // createViewModel asks ViewModelProvider for the class that ViewModelTypes resolves. A
        // recreated activity with the same store therefore gets back the same instance.
        setViewModel(createViewModel())
        //ViewModel 可以接收到 Activity 生命周期事件 (ON_CREATE ON_START ON_STOP……）
        lifecycle.addObserver(LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            viewModel.dispatchEvent(
                event
            )
        })
        // Observers are bound to the activity, so the loading events stop once the activity is
        // destroyed.
        observeLoadingState()
        initViews(savedInstanceState)
        // A hook with no default body, which runs after initViews and before network observation
        // starts.
        onPostInit()
        //监听网络状态变化
        NetStateHub.instance.netState.observe(this) { ns: NetState -> onNetStateChanged(ns) }
    }

    /**
     * This must run after setViewModel, because the lateinit viewModel is read here.
     */
    fun observeLoadingState() {
        viewModel.getEvents().showDialogLiveData.observe(this, ::onViewModelLoadingRes)
        viewModel.getEvents().loadingLiveData.observe(this, ::onViewModelDismissLoading)
    }

    /**
     * The same rule as onVmLoadingRes: -1 gives an empty message and null throws.
     */
    private fun onViewModelLoadingRes(@StringRes title: Int?) {
        showLoading(if (title == -1) "" else getString(title!!))
    }

    /**
     * The emitted value is ignored, and dismissLoading runs every time.
     */
    private fun onViewModelDismissLoading(dismiss: Boolean?) {
        dismissLoading()
    }

    open fun onPostInit(){
    }

    //网络数据发生变化时
    open fun onNetStateChanged(ns: NetState) {

    }

    //使用自定义布局
    open fun onCustomLayoutInit(){

    }

    /**
     * This undoes the register call made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        //注销当前 Activity
        ActivityTracker.unregister(this)
    }

    fun getViewModel(): VM {
        return viewModel
    }

    /**
     * A dismiss callback with an empty body. The shared DEFAULT_CALLBACK instance is the one that
     * showLoading passes along.
     */
    class ActivityNoOpDismissCallback : () -> Unit {
        override fun invoke() {}

        companion object {
            val DEFAULT_CALLBACK = ActivityNoOpDismissCallback()
        }
    }
}
