package selector

import android.app.Activity
import com.drameria.common.tracker.ActivityTracker

/**
 * Picks the activity a page's dialog should show over.
 */
object AlbumSelector {

    /**
     * The top activity (the newest one still alive), so a dialog asked for by a page hidden under a
     * preview shows over that preview.
     */
    fun current(): Activity = ActivityTracker.activities.last()
}
