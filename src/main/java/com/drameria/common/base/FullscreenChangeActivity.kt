package com.drameria.common.base

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import common.viewmodel.BaseViewModel

/**
 * 支持全屏切换的 Activity 基类
 * 原理：
 *   - 利用 Android 系统的沉浸式全屏（SYSTEM_UI_FLAG_* 标志位）
 *   - 配合方向锁定（横屏锁定 / 竖屏）实现全屏/退出全屏切换
 *   - 同时保留子类的 ViewModel、数据加载、网络监听等能力
 */
open class FullscreenChangeActivity<VM : BaseViewModel>: BaseSupportActivity<VM>()  {

    // 全屏开关，true=全屏，false=退出全屏
    private var fullscreenEnabled: Boolean = false

    /**
     * 是否处于全屏模式
     * true=全屏，false=退出全屏
     */
    val isFullscreenOrientation: Boolean
        get() = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

    /**
     * 设置全屏状态
     * @param value true=全屏，false=退出全屏
     * - 全屏：强制横屏（SCREEN_ORIENTATION_SENSOR_LANDSCAPE）
     * - 退出全屏：恢复竖屏（SCREEN_ORIENTATION_SENSOR_PORTRAIT）
     */
    fun setFullscreen(value: Boolean) {
        // Only the requested orientation changes here. The system UI flags follow in
        // onConfigurationChanged once the rotation actually happens.
        fullscreenEnabled = value
        requestedOrientation = if (!fullscreenEnabled) {
            // 退出全屏：恢复竖屏（可随传感器正反旋转）
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            // 全屏：强制锁定为横屏
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * 退出全屏
     * 语义化方法，方便在子类中直接调用
     */
    open fun exitFullscreen() {
        setFullscreen(false)
    }

    /**
     * 返回键处理
     * - 全屏时点击返回键 → 优先退出全屏
     * - 非全屏状态 → 执行默认返回逻辑
     */
    override fun onBackPressedSupport() {
        // The check reads requestedOrientation, so a landscape screen not locked via
        // setFullscreen(true) still leaves normally.
        if (isFullscreenOrientation) {
            exitFullscreen()
        } else {
            super.onBackPressedSupport()
        }
    }

    /**
     * 缓存原始 UI 可见性
     * 用于退出全屏时恢复系统 UI（状态栏、导航栏）
     */
    private var savedUiVisibility: Int = -1

    /**
     * 处理沉浸式全屏逻辑
     *
     * @param fullscreen true=进入全屏，false=退出全屏
     *
     * 实现原理：
     *   - 通过 SYSTEM_UI_FLAG_* 标志位让系统 UI（状态栏/导航栏）隐藏
     *   - 使用 SYSTEM_UI_FLAG_LAYOUT_* 让内容能覆盖到状态栏/导航栏区域
     */
    @Suppress("DEPRECATION")
    protected open fun applyFullscreenUi(fullscreen: Boolean) {
        // 首次调用时记录当前 UI 可见性，便于退出全屏时恢复
        if (savedUiVisibility == -1) savedUiVisibility = window.decorView.systemUiVisibility

        // -1 means nothing has been recorded yet. The flags recorded on the first call are kept
        // for this instance and are what portrait restores.
        window.decorView.systemUiVisibility = if (fullscreen) {
            // 隐藏状态栏
            View.SYSTEM_UI_FLAG_FULLSCREEN or
                    // 隐藏导航栏
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    // 内容显示在状态栏下方（避免重新布局）
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    // 沉浸模式
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    // 保持沉浸式体验，点击屏幕不会自动退出
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else savedUiVisibility // 恢复保存的系统 UI 标志位
    }

    /**
     * 方向变更回调
     * 根据当前方向自动切换全屏/退出全屏样式
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        // This runs only if the activity handles orientation changes itself; otherwise it is
        // recreated and this is skipped.
        super.onConfigurationChanged(newConfig)
        // 横屏时自动进入全屏，竖屏时自动退出全屏
        applyFullscreenUi(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * 当前子类不用于获取任何数据
     *
     * @param savedInstanceState 状态保存数据
     */
    override fun initPageData(savedInstanceState: Bundle?) {

    }

    /**
     * 加载布局页面
     *
     * @return -1，不自动设置布局
     */
    override fun getLayoutId(): Int {
        // Returning -1 makes the base onCreate skip setContentView and call initFallbackView.
        return -1
    }
    
    /**
     * This map is separate from the private cache in BaseSupportActivity; the overrides below use
     * only this one.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * 清空缓存
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 查找view
     *
     * @param viewId 视图id
     * @return 视图
     */
    override fun findCachedView(viewId: Int): View? {
        // A missing view returns null without being cached, so it is looked up again next time.
        return viewCache.getOrPut(viewId) { findViewById(viewId) ?: return null }
    }
}
