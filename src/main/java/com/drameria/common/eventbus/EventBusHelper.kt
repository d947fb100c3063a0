package com.drameria.common.eventbus

import org.greenrobot.eventbus.EventBus

/**
 * The app's one EventBus: the screens register on it and MessageEvent is posted to it.
 */
object EventBusHelper {
    fun getDefault(): EventBus = EventBus.getDefault()
}
