/*
 * A ViewModel base whose constructor subscribes to a supplied Lifecycle and hands each event to
 * overridable hooks, which are empty by default.
 */
package com.drameria.common.viewmodel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel

/**
 * 主要为了结合[LifecycleEventObserver]方便观察声明周期帮忙实现的一个 ViewModel，继承自该ViewModel的子类可以通过重写
 *  [onLifecycleEvent] 接收生命周期回调。在该生命周期为[Lifecycle.Event.ON_DESTROY]时，会调用 [onLifecycleDestroy] 方法。
 *  使用此对象时，需要通过自定义[Lifecycle]传递Fragment或Activity的生命周期方法。
 */
open class LifecycleViewModel(val lifecycle: Lifecycle) : ViewModel() {

    init {
        // Registration happens in the constructor; addObserver delivers catch-up events to the
        // current state at once, so the hooks may run before a subclass's own initializers have.
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                onLifecycleEvent(event)
                // onLifecycleEvent sees ON_DESTROY before onLifecycleDestroy runs.
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        onLifecycleDestroy()
                        source.lifecycle.removeObserver(this)
                    }
                    else -> {
                    }
                }
            }
        })
    }

    open fun onLifecycleEvent(event: Lifecycle.Event) {
    }

    open fun onLifecycleDestroy() {
    }
}
