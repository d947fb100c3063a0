/*
 * A base fragment that builds its view from getLayoutId, binds one ViewModel to it, and defers
 * first-show work until it is resumed. onAttach stores the host activity. onViewCreated resets
 * isFirstLoad, creates the ViewModel, forwards lifecycle events to it, runs initViews and then
 * onInitData, ties the loading events to the view lifecycle, and finally calls onAllInitDone.
 * onResume posts onFirstShow while isFirstLoad is true, and onFirstShow is what runs
 * onFragmentVisible and starts network observation. Results from launched activities reach only
 * the block passed to the latest launch.
 */
package com.drameria.common.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.drameria.common.dismissDialog
import com.drameria.common.showMessage
import com.drameria.common.netstate.NetState
import com.drameria.common.netstate.NetStateHub
import app.util.ViewModelTypes
import common.viewmodel.BaseViewModel

/**
 * Desc Fragment基类
 */
abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    /**
     * This stays null until onViewCreated, and getViewModel throws before that.
     */
    private var viewModel: VM? = null

    /**
     * onAttach sets this by casting the context, so a host that is not an AppCompatActivity throws
     * a ClassCastException.
     */
    private var mActivity: AppCompatActivity? = null
    private var rootView: View? = null

    open fun showLoading(message: String = "请求网络中...") {
        showMessage(
            requireActivity(),
            FragmentNoOpDismissCallback.DEFAULT_CALLBACK,
            message
        )
    }


    // 视图缓存
    private val viewCache = mutableMapOf<Int, View?>()

    // 清除视图缓存
    open fun clearViewCache() {
        viewCache.clear()
    }

    // 优化后的findViewById
    open fun findViewCached(@IdRes id: Int): View? {
        // The search runs in the current view, so it finds nothing before onCreateView or after
        // onDestroyView. Only views that were found are cached.
        var found = viewCache[id]
        if (found == null) {
            val root = view
            if (root != null) {
                found = root.findViewById(id)
                if (found != null) {
                    viewCache[id] = found
                    return found
                }
            }
            found = null
        }
        return found
    }

    /**
     * Set back to true on every onViewCreated and set to false in onFirstShow. While it is true,
     * network changes are ignored.
     */
    private var isFirstLoad = true //是否第一次加载

    // Kept as single instances: adding one again for a recreated view does nothing, as the lifecycle and LiveData
    // hold an observer only once.
    private val viewModelEventForwarder = LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event -> getViewModel().dispatchEvent(event) }
    /**
     * This forwards a state only after the first show has finished, so changes that arrive while
     * isFirstLoad is true are dropped.
     */
    private val netStateObserver = Observer<NetState> { ns ->
        if (!isFirstLoad){
            onNetStateChanged(ns)
        }
    }

    fun setActivity(activity: AppCompatActivity) {
        mActivity = activity
    }

    abstract fun getLayoutId(): Int
    open fun onFragmentVisible(){
    }
    abstract fun initViews(savedInstanceState: Bundle?)

    // 使用默认实现的回调实例
    private var resultCallback: (ActivityResult) -> Unit = FragmentNoOpResultCallback.DEFAULT_RESULT_CALLBACK

    // 注册用于跳转并接收返回结果的 launcher
    private var resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        resultCallback(result)
    }

    fun setResultCallback(callback: (ActivityResult) -> Unit) {
        resultCallback = callback
    }

    fun setResultLauncher(launcher: ActivityResultLauncher<Intent>) {
        resultLauncher = launcher
    }

    fun getResultCallback(): (ActivityResult) -> Unit {
        return resultCallback
    }

    fun getResultLauncher(): ActivityResultLauncher<Intent> {
        return resultLauncher
    }

    /**
     * A title of -1 gives an empty message. Any other value must be a string resource id, and null
     * throws.
     */
    private fun onViewModelLoadingRes(@StringRes title: Int?) {
        showLoading(if (title == -1) "" else getString(title!!))
    }

    private fun onViewModelDismissLoading(dismiss: Boolean?) {
        dismissDialogLoading()
    }

    //注册 UI 事件
    fun observeViewModels(vararg viewModels: BaseViewModel) {
        for (vm in viewModels) {
            // These extra ViewModels are bound to the fragment itself rather than to its view, so
            // they stay observed across view recreation.
            vm.getEvents().showDialogLiveData.observe(this, ::onViewModelLoadingRes)
            vm.getEvents().loadingLiveData.observe(this, ::onViewModelDismissLoading)
        }
    }
    /**
     * 页面逻辑初始化完毕
     */
    open fun onAllInitDone() {

    }

    fun setViewModel(vm: VM) {
        viewModel = vm
    }

    public open fun onInitData() {

    }


     /**
      * For the same fragment, ViewModelProvider(this) returns the stored instance, so a recreated
      * view gets the same ViewModel back.
      */
     fun createViewModel() : VM {
        // getVmClazz casts unchecked: it must resolve to this fragment's VM type.
        return ViewModelProvider(this).get(ViewModelTypes.getVmClazz(this))
    }

    fun setRootView(rootView: View) {
        this.rootView = rootView
    }
    //关闭加载的Dialog框
     open fun dismissLoading(){
        dismissDialog()
    }
    private fun dismissDialogLoading() {
        dismissLoading()
    }

    fun getMActivity(): AppCompatActivity {
        // This throws before onAttach has run.
        return mActivity ?: throw UninitializedPropertyAccessException("mActivity")
    }

    fun getViewModel(): VM {
        return viewModel ?: throw UninitializedPropertyAccessException("mViewModel")
    }

    /**
     * 获取rootView
     *
     */
    fun getRootView(): View {
        return rootView ?: throw UninitializedPropertyAccessException("rootView")
    }

    //懒加载：页面可见时检查是否需要触发首次显示逻辑
    override fun onResume() {
        super.onResume()
        // In a androidx fragment, the lifecycle still reports STARTED during onResume, so the
        // STARTED check in dispatchFirstShow passes when it is called from here.
        dispatchFirstShow()
    }



    //跳转Activity并接收返回结果
    fun launchActivityForResult(
        activity: Class<out Activity>,
        block: (ActivityResult) -> Unit,
    ) {
        // Overlapping launches share this one field, so only the newest block receives the
        // results.
        resultCallback = block // 每次启动都更新 callback
        val intent = Intent(requireContext(), activity)
        resultLauncher.launch(intent)
    }

    fun launchIntent(
        intent: Intent,
        block: (ActivityResult) -> Unit,
    ) {
        resultCallback = block // 每次启动都更新 callback
        resultLauncher.launch(intent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resetting this lets a recreated view, for example one coming back from the back stack,
        // run onFirstShow again.
        isFirstLoad = true
        setViewModel(createViewModel())

        //ViewModel 接收 Fragment 生命周期事件

        lifecycle.addObserver(viewModelEventForwarder)
        initViews(savedInstanceState)

        // 子类初始化数据
        onInitData()

        // LiveData delivers its latest value to a new observer once that observer becomes active,
        // so loading started in onInitData still shows.
        observeLoadingState()

        onAllInitDone()
    }

    fun onBackPressed() {
        // This checks the activity's back stack, not the child fragments. With one entry or none,
        // the whole activity finishes.
        if (requireActivity().supportFragmentManager.backStackEntryCount <= 1) {
            requireActivity().finish()
        } else requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * 处于 STARTED 状态且首次加载时，在视图 post 中触发首次显示逻辑
     */
     fun dispatchFirstShow() {
        // Called at any other state, such as RESUMED, this does nothing.
        if (lifecycle.currentState == Lifecycle.State.STARTED && isFirstLoad) {
            val view: View? = view
            if (view != null) {
                // post runs onFirstShow on a later turn of the main thread, after onResume has
                // returned.
                view.post { onFirstShow() }
            }
        }
    }

    /**
     * 初次显示的逻辑
     */
    private fun onFirstShow() {
        // This runs once for each created view, because isFirstLoad is set again in onViewCreated.
        onFragmentVisible()

        //注册时立即收到的网络状态会被忽略，只有之后的变化才会回调
        NetStateHub.instance.netState.observe(this, netStateObserver)
        // Network callbacks are allowed only from this point on.
        isFirstLoad = false

    }

    /**
     * 监听网络发生改变的回调
     *
     * @param ns
     */
     open fun onNetStateChanged(ns: NetState) {

    }


    fun observeLoadingState() {
        // Tied to the view, which calls this each time it is created, so a recreated view does not add a second pair.
        getViewModel().getEvents().showDialogLiveData.observe(viewLifecycleOwner, ::onFragmentLoadingRes)
        getViewModel().getEvents().loadingLiveData.observe(viewLifecycleOwner, ::onFragmentDismissLoading)
    }

    private fun onFragmentLoadingRes(@StringRes title: Int?) {
        showLoading(if (title == -1) "" else getString(title!!))
    }

    private fun onFragmentDismissLoading(dismiss: Boolean?) {
        dismissDialogLoading()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This cast assumes the host is an AppCompatActivity.
        setActivity(context as AppCompatActivity)
    }

    //绘制视图
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is created without being attached, and the container attaches it when the
        // fragment is added.
        rootView = inflater.inflate(getLayoutId(), container, false)
        //防止穿透响应
        rootView!!.setOnClickListener(null)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view, so dropping them keeps findViewCached from
        // returning views from a previous layout.
        clearViewCache()
    }

    /**
     * A dismiss callback with an empty body. showLoading passes its shared DEFAULT_CALLBACK.
     */
    class FragmentNoOpDismissCallback : () -> Unit {
        override fun invoke() {}

        companion object {
            val DEFAULT_CALLBACK = FragmentNoOpDismissCallback()
        }
    }

    /**
     * The default result callback, which ignores the result it is given.
     */
    class FragmentNoOpResultCallback : (ActivityResult) -> Unit {
        override fun invoke(result: ActivityResult) {
            handleResult(result)
        }

        private fun handleResult(result: ActivityResult) {

        }

        companion object {
            val DEFAULT_RESULT_CALLBACK = FragmentNoOpResultCallback()
        }
    }

}
