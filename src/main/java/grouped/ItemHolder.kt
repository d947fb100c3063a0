package grouped

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import media.MediaView

/**
 * Holder for one row of a GroupedAdapter; its view is a MediaView.
 */
open class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setDownloaded(downloaded: Boolean) {
        (itemView as MediaView<*>).setDownloaded(downloaded)
    }
}
