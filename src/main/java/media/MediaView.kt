package media

/**
 * A cell of a grouped album list. GroupedAdapter binds the item and the edit-mode state through it.
 * States a cell cannot show (a header has no checkbox, a file cell does not expand) keep the
 * default, which ignores them.
 */
interface MediaView<T> {
    fun bindData(data: T)

    fun setChecked(checked: Boolean)

    fun setSelectable(selectable: Boolean) {}

    fun setExpanded(expanded: Boolean) {}

    fun setHighlighted(highlighted: Boolean)

    fun setDownloaded(downloaded: Boolean)
}
