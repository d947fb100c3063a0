package app.media

import androidx.lifecycle.ViewModel
import common.livedata.EventLiveData

/**
 * App-wide (BaseApp provider) event hub of the albums and previews. The streams are separate
 * objects, because album pages handle delete and share requests on both the action and the home
 * stream. They replay nothing to new observers, so a new page never gets an old request.
 */
class AppMediaViewModel : ViewModel() {
    /** Requests from album toolbars and previews, and the pages' results. */
    val mediaActionEvent = EventLiveData<MediaActionEvent>()

    /** Requests for the phone album's pages, which listen even while another activity covers them. */
    val homeMediaActionEvent = EventLiveData<MediaActionEvent>()

    /** Results for the album hosts (leave edit mode, tab and selection changes): the pages post them on the home stream. */
    val albumActionEvent get() = homeMediaActionEvent
}
