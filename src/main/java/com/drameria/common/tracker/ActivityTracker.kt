package com.drameria.common.tracker

import android.app.Activity

/**
 * The activities that are alive, oldest first; the base activities register in onCreate and leave in onDestroy.
 */
object ActivityTracker {
    val activities = mutableListOf<Activity>()

    fun register(activity: Activity) {
        activities.add(activity)
    }

    fun unregister(activity: Activity) {
        activities.remove(activity)
    }
}
