/*
 * Pauses the camera link when the observed lifecycle stops and resumes it when it starts, with
 * shared refs deciding whether either path runs.
 */
package com.quatenor.svbonyastro.activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef

class LifecycleStateObserver(
    val startedRef: IntRef,
    val restrictControlAfterRestore: BooleanRef,
    val activity : ControlActivity,
    val stoppedRef: IntRef
) : LifecycleObserver {
    // 当应用进入后台时被调用
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {

        // A nonzero stoppedRef skips the stop handling entirely.
        if (stoppedRef.element == 0) {


            println("jsaiodakldjha  进入后台 ${stoppedRef.element}")

            activity.viewModel.stopCameraEvent()
            activity.viewModel.controlCamera(0)
            activity.viewModel.setControlAllowed(false)

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {

        if (startedRef.element == 0) {
            println("jsaiodakldjha  进入前台 ${startedRef.element}")
            // A set restore flag swallows one start: it is cleared and control is not re-enabled,
            // so only a later start turns events and control back on.
            if (restrictControlAfterRestore.element) {
                restrictControlAfterRestore.element = false
                return
            }
            activity.viewModel.startCameraEventCon()
            activity.viewModel.setControlAllowed(true)
        }
    }
}
