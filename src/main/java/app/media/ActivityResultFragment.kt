/*
 * A Fragment that passes onActivityResult to a one-shot callback and caches child views looked up
 * by id. A caller sets the callback before a result arrives; when the result comes in, the
 * callback receives the request code, result code and data, and is then cleared. findCachedView
 * fills the view cache lazily, and the cache is emptied when the view hierarchy is destroyed.
 */
package app.media

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment

class ActivityResultFragment : Fragment() {
    private val viewCache: LinkedHashMap<Int, View> = LinkedHashMap()
    private var callback: ((Int, Int, Intent?) -> Unit)? = null

    companion object {
        const val TAG: String = "ActivityResultFragment_op"
        const val REQUEST_CODE: Int = 18745
    }

    /**
     * No filtering by request code happens here; every result goes to the callback, which gets the
     * request code to tell results apart.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val listener = this.callback
        if (listener != null) {
            listener(
                requestCode,
                resultCode,
                data
            )
        }
        // Cleared after each result, so a listener fires at most once and a later result is
        // dropped unless setCallback is called again.
        callback = null
    }

    fun getCallback(): ((Int, Int, Intent?) -> Unit)? {
        return callback
    }

    fun setCallback(callback: ((Int, Int, Intent?) -> Unit)?) {
        this.callback = callback
    }

    fun clearViews() {
        viewCache.clear()
    }

    fun findCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            // Falls back to the fragment's root view; returns null without caching when there is
            // no root view or no child with that id.
            view = this.view?.findViewById(viewId) ?: return null
            viewCache[viewId] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped before a new view
        // can be created.
        clearViews()
    }
}
