/*
 * Pauses and resumes the activity's camera work as the observed lifecycle stops and starts. On
 * ON_STOP it stops the camera event loop, sends control event 0 and turns events off. On ON_START
 * it restarts the loop and turns events back on, except that the first start while skipFirstStart
 * is set only clears the flag. Each handler acts only while its counter holds 0, and the counters
 * and flag are mutable Ref holders shared with whoever passed them in.
 */
package com.quatenor.svbonyastro.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.jvm.internal.Ref

//应用生命周期监听器
class AppLifecycleObserver(
    // 使用 Ref.IntRef 来持有基本整数
    private val startedRef: Ref.IntRef,
    // 使用 Ref.BooleanRef 来持有基本布尔值
    private val skipFirstStart: Ref.BooleanRef,
    // 持有 Activity
    private val activity: ControlActivityFirstGeneration,
    // 使用 Ref.IntRef 来持有基本整数
    private val stoppedRef: Ref.IntRef
) : LifecycleObserver {

    // 监听进入后台
    @OnLifecycleEvent ( Lifecycle.Event.ON_STOP )
    fun onAppBackground() {
        // This class never changes the counter, so whether the handler runs depends on the owner
        // of the same Ref.
        if(stoppedRef.element ==0) {
            System.out.println("jsaiodakldjha  进入后台 ${stoppedRef.element}")
            activity.viewModel.stopCameraEvent()
            activity.viewModel.handleControlEvent(0)
            activity.viewModel.eventsEnabled = false
        }
    }

    // 监听返回前台
    @OnLifecycleEvent ( Lifecycle.Event.ON_START )
    fun onAppForeground() {
        if(startedRef.element ==0) {
            System.out.println("jsaiodakldjha  进入前台 ${startedRef.element}")
            // Clearing the flag before returning means only one start is skipped, and every later
            // start with the counter at 0 resumes the camera loop.
            if (skipFirstStart.element) {
                skipFirstStart.element = false
                return
            }
            activity.viewModel.startCameraEventLoop()
            activity.viewModel.eventsEnabled = true
        }
    }
}
