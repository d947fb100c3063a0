package grouped

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import media.MediaView

/**
 * A list shown in groups: a header row (createGroupItem) is put before each run of items for which
 * isNewGroup is true. [data] holds the items without headers; the position given to
 * EventListener.onItemClick indexes [data] (the same list getAllItems returns).
 * In selectable (edit) mode a tap checks or unchecks an item instead; getItems returns the checked
 * items.
 */
abstract class GroupedAdapter<D, VH : ItemHolder>(private val listener: EventListener<D>) :
    RecyclerView.Adapter<ItemHolder>() {

    interface EventListener<D> {
        fun onItemClick(position: Int, item: D)

        fun postLoadStatus(status: Int)
    }

    companion object {
        const val TYPE_GROUP = 1
        const val TYPE_ITEM = 2

        const val STATUS_LOADING = 1
        const val STATUS_LOADED = 2
    }

    /** The items, without headers, in display order. */
    val data: MutableList<D> = ArrayList()

    /** The rows shown: data with a header before each group. */
    private val rows = ArrayList<D>()

    private val checked = ArrayList<D>()

    private var selectable = false

    var isLoading = false
        private set

    abstract fun formatDate(item: D): String

    abstract fun isGroupItem(item: D?): Boolean

    open fun isNewGroup(item: D, preItem: D): Boolean = formatDate(item) != formatDate(preItem)

    abstract fun createGroupViewHolder(parent: ViewGroup, viewType: Int): ItemHolder

    abstract fun createGroupItem(item: D): D

    abstract fun bindViewHolder(holder: VH, position: Int, item: D, payload: String)

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): VH

    /** Sortable lists are ordered by group, newest group first, so each group is one run. */
    abstract fun isSortable(): Boolean

    /** The checked items. */
    fun getItems(): List<D> = data.filter { checked.contains(it) }

    fun getAllItems(): List<D> = data

    fun setItems(list: List<D>) {
        data.clear()
        checked.clear()
        data.addAll(list)
        rebuild()
    }

    fun addItems(list: List<D>) {
        data.addAll(list)
        rebuild()
    }

    fun updateItems(list: List<D>) {
        data.clear()
        data.addAll(list)
        checked.retainAll(list)
        rebuild()
    }

    fun clearItems() {
        data.clear()
        checked.clear()
        rebuild()
    }

    fun removeItem(index: Int) {
        checked.remove(data.removeAt(index))
        rebuild()
    }

    fun showLoading() {
        isLoading = true
        listener.postLoadStatus(STATUS_LOADING)
    }

    fun hideLoading() {
        isLoading = false
        listener.postLoadStatus(STATUS_LOADED)
    }

    /** Edit mode on or off; leaving it clears the checks. */
    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
        if (!selectable) {
            checked.clear()
        }
        notifyDataSetChanged()
    }

    /** Checks every item, or none. */
    fun checkAll(all: Boolean) {
        checked.clear()
        if (all) {
            checked.addAll(data)
        }
        notifyDataSetChanged()
    }

    fun isHeader(position: Int): Boolean = isGroupItem(rows.getOrNull(position))

    @SuppressLint("NotifyDataSetChanged")
    private fun rebuild() {
        if (isSortable()) {
            // A stable sort by group key keeps the order inside each group.
            val sorted = data.sortedByDescending { formatDate(it) }
            data.clear()
            data.addAll(sorted)
        }
        rows.clear()
        var preItem: D? = null
        for (item in data) {
            if (preItem == null || isNewGroup(item, preItem)) {
                rows.add(createGroupItem(item))
            }
            rows.add(item)
            preItem = item
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int = if (isHeader(position)) TYPE_GROUP else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder =
        if (viewType == TYPE_GROUP) createGroupViewHolder(parent, viewType) else createItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        bind(holder, position, "")
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int, payloads: MutableList<Any>) {
        bind(holder, position, payloads.firstOrNull()?.toString() ?: "")
    }

    @Suppress("UNCHECKED_CAST")
    private fun bind(holder: ItemHolder, position: Int, payload: String) {
        val item = rows[position]
        val view = holder.itemView as MediaView<D>
        // A payload refresh (e.g. "downloaded") keeps the bound data and only updates the states.
        if (payload.isEmpty()) {
            view.bindData(item)
        }
        if (isGroupItem(item)) {
            return
        }
        view.setSelectable(selectable)
        view.setChecked(checked.contains(item))
        holder.itemView.setOnClickListener { onRowClick(holder) }
        bindViewHolder(holder as VH, position, item, payload)
    }

    private fun onRowClick(holder: ItemHolder) {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val item = rows[position]
        if (selectable) {
            if (!checked.remove(item)) {
                checked.add(item)
            }
            notifyItemChanged(position, "checked")
        } else {
            listener.onItemClick(data.indexOf(item), item)
        }
    }
}
