/*
 * Shows media items as thumbnails in a RecyclerView and tracks one selected position, drawn with a
 * visible frame and no vertical cover margins. Selection changes rebind every row with the "pick"
 * payload, so only the frame and margins update, and then smooth-scroll to the selection. Removals
 * edit the adapter's own list and then report the new current position through itemClickHandler,
 * unless the list became empty.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.MediaItem
import util.DensityUtils
import image.ImageLoader

class PlaylistAdapter(list: List<MediaItem>,
                      @JvmField val recyclerView: RecyclerView,
                      @JvmField val itemClickHandler: (Int) -> Unit) :
    RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>(), View.OnClickListener {

    /**
     * Copied from the constructor list, so removals here don't alter the caller's list.
     */
    @JvmField
    val playList = ArrayList<MediaItem>(list)

    /**
     * NO_POSITION means nothing is selected; moveSelection steps from it to index 0.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    fun getSelectedPosition() = selectedPosition

    class PlaylistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField
        val cover: ImageView
        @JvmField
        val selectedFrame: View
        fun bind(item: MediaItem, isSelected: Boolean) {
            updateSelection(isSelected)

            ImageLoader.load(cover, item.mediaItemThumbPath)
        }

        /**
         * A selected cover gets 0 margin and so fills the row height, while others get 5 dp top
         * and bottom; assigning the params back makes the view lay out again.
         */
        fun updateSelection(isSelected: Boolean) {
            if (isSelected) {
                selectedFrame.visibility = View.VISIBLE
            } else {
                selectedFrame.visibility = View.GONE
            }

            val margin = DensityUtils.dpToPx(if (isSelected) 0 else 5)

            val layoutParams = cover.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = margin
            layoutParams.bottomMargin = margin
            cover.layoutParams = layoutParams
        }

        init {
            cover = itemView.findViewById(com.renvofen.device_case_app.R.id.viewCover)
            selectedFrame = itemView.findViewById(R.id.viewSelectedFrame)
        }
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val isSelected = position == selectedPosition
        holder.bind(playList[position], isSelected)

        holder.itemView.setOnClickListener(this)
    }

    /**
     * A non-empty payload such as "pick" only refreshes the frame and margins and skips reloading
     * the thumbnail; an empty one falls through to the full bind.
     */
    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int, payloads: List<Any?>) {
        if (payloads.isNotEmpty()) {
            val isSelected = position == selectedPosition
            holder.updateSelection(isSelected) // 处理 payload
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.widget_playlist_item, parent, false)
        return PlaylistViewHolder(itemView)
    }

    fun selectPosition(position: Int) {
        // Reselecting the current item does nothing, but NO_POSITION always goes through and
        // clears the frame from every row.
        if (position != RecyclerView.NO_POSITION && selectedPosition == position) return
        println("===========selectPosition2:$selectedPosition")
        selectedPosition = position
        notifyItemRangeChanged(0, itemCount, "pick")

        recyclerView.smoothScrollToPosition(selectedPosition)
    }

    override fun getItemCount(): Int = playList.size

    /**
     * Clamps into range and returns true on the first or last item. Example: with 5 items at
     * position 4, next gives 5, clamped to 4, and returns true.
     */
    fun moveSelection(isNext: Boolean): Boolean {
        var reached = false
        if (isNext) {
            selectedPosition++
        } else {
            selectedPosition--
        }

        if (selectedPosition < 0) {
            selectedPosition = 0
        }

        if (selectedPosition > itemCount - 1) {
            selectedPosition = itemCount - 1
        }

        notifyItemRangeChanged(0, itemCount, "pick")

        recyclerView.smoothScrollToPosition(selectedPosition)
        if (selectedPosition == 0 || selectedPosition == itemCount - 1) {
            reached = true
        }

        return reached
    }

    /**
     * Returns true only when the list is now empty. Example: removing index 2 of 3 selects and
     * reports index 1, while removing index 0 reports index 0, now the old second item.
     */
    fun removeAt(position: Int): Boolean {
        if (position < 0 || position > playList.size - 1) {
            return false
        }

        playList.removeAt(position)

        notifyItemRemoved(position)

        if (itemCount <= 0) {
            return true
        }

        if (position > itemCount - 1) {
            selectPosition(itemCount - 1)

            itemClickHandler(itemCount - 1)
        } else {
            notifyItemChanged(position)

            itemClickHandler(position)
        }

        return false
    }

    /**
     * Only the first item whose mediaItemPath matches is removed, and false is returned when
     * nothing matched.
     */
    fun removeByPath(path: String): Boolean {
        println("===========remove  path:$path")
        val matches: MutableList<MediaItem> = ArrayList()
        for (data in playList) {
            if (data.mediaItemPath == path) {
                matches.add(data)
            }
        }

        if (matches.isNotEmpty()) {
            return removeAt(playList.indexOf(matches.first()))
        }

        return false
    }

    fun getMediaItem(position: Int): MediaItem {
        return playList[position]
    }


    override fun onClick(v: View) {
        // Clicks on a view no longer bound to an item yield NO_POSITION and are ignored.
        val position = recyclerView.getChildAdapterPosition(v)
        if (position != RecyclerView.NO_POSITION) {
            selectPosition(position)

            itemClickHandler(position)
        }
    }
}
