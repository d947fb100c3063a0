/*
 * Holds one album Listener, which other code sets and reads to pass on page-selection and refresh
 * events.
 */
package app.control

import common.viewmodel.BaseViewModel

class AlbumEventHolder : BaseViewModel() {
    @JvmField
    var listener: Listener? = null

    fun setListener(event: Listener) {
        this.listener = event
    }

    interface Listener {
        fun onPageSelected(position: Int)
        fun onRefresh()
    }
}
