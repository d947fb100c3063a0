/*
 * Extension functions that tie callbacks and LiveData observers to a LifecycleOwner, each by
 * adding a LifecycleEventObserver that removes itself when ON_DESTROY arrives. The LiveData
 * variants also drop the given Observer at that point, which matters most for observeForever,
 * whose observer is otherwise bound to no lifecycle.
 */
package com.drameria.common.ex

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * 在当前的LifecycleOwner中观察并处理Lifecycle.Event事件。
 * 此方法会在生命周期为 lifecycle#DESTROYED 时自动取消。注册者会在收到 lifecycle#DESTROYED 事件后从LifecycleOwner中消失。
 *
 *
 * @param targetEvent 订阅的事件类型，为空时表示订阅所有事件
 * @param block 在生命周期发生变化是会回调这个方法
 */
fun LifecycleOwner.observeLifecycleEvent(
    targetEvent: Lifecycle.Event?,
    block: (event: Lifecycle.Event) -> Unit
) {
    lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // Removing this observer does not stop the current call, so the block still gets
            // ON_DESTROY when targetEvent is null or ON_DESTROY. For a non-matching targetEvent
            // the inner if yields Unit, which is non-null, so the elvis fallback does not fire.
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.lifecycle.removeObserver(this)
            }
            // 回调
            targetEvent?.let { if (it == event) block.invoke(event) } ?: block.invoke(event)
        }
    })
}

/**
 * 在当前的LifecycleOwner中监听当前对象生命周期的onDestroy事件。
 * 此方法会在生命周期为 lifecycle#DESTROYED 时自动取消。注册者会在收到 lifecycle#DESTROYED 事件后从LifecycleOwner中消失。
 * @param block 回调
 */
fun LifecycleOwner.onLifecycleDestroy(block: () -> Unit) {
    // Runs the block once, at ON_DESTROY, and the observer is gone afterwards.
    this.observeLifecycleEvent(Lifecycle.Event.ON_DESTROY) { block.invoke() }
}

/**
 * 将观察者和事件绑定到生命周期，在生命周期为 lifecycle#DESTROYED 时自动取消注册
 */
fun <T> LiveData<T>.observeWithLifecycle(
    lifecycle: LifecycleOwner,
    observer: Observer<T>
) {
    lifecycle.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                this@observeWithLifecycle.removeObserver(observer)
                source.lifecycle.removeObserver(this)
            }
        }
    })
    observe(lifecycle, observer)
}

/**
 * 将观察者绑定到当前的LifecycleOwner生命周期，在对应的LifecycleOwner随生命周期在lifecycle#DESTROYED时，自动取消注册
 *  data.observeForeverWithLifecycle(lifecycleOwner) { data ->
 *  }
 */
fun <T> LiveData<T>.observeForeverWithLifecycle(
    lifecycle: LifecycleOwner,
    observer: Observer<T>
) {
    // observeForever below is bound to no lifecycle, so this observer is the only thing here that
    // detaches it.
    lifecycle.lifecycle.addObserver(object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                this@observeForeverWithLifecycle.removeObserver(observer)
                source.lifecycle.removeObserver(this)
            }
        }
    })
    observeForever(observer)
}
