/*
 * Groups media items by calendar day. formatDate, isNewGroup and createGroupItem all use the same
 * day-only format, so a header's text is the same date string that starts its group. Subclasses
 * supply the item views, while header rows are GroupItem instances shown in a GroupItemView.
 */
package adapters

import android.view.ViewGroup
import com.quatenor.ascy.cmd.case_.MediaItem
import com.quatenor.svbonyastro.adapter.GroupItemView
import com.quatenor.svbonyastro.bean.GroupItem
import grouped.GroupedAdapter
import grouped.ItemHolder
import java.text.SimpleDateFormat

abstract class GroupedMediaAdapter<VH : ItemHolder>(listener: MediaEventListener<MediaItem>) :
    GroupedAdapter<MediaItem, VH>(listener) {


    var dateFormat = SimpleDateFormat("yyyy-MM-dd")

    override fun formatDate(item: MediaItem): String {
        return dateFormat.format(item.mediaItemCreateTime)
    }

    override fun isGroupItem(item: MediaItem?): Boolean {
        return item is GroupItem
    }

    /**
     * Two items share a group when their day strings match, e.g. one made at 09:00 and one at
     * 23:59 on the same day give equal strings, so time of day never starts a new group.
     */
    override fun isNewGroup(item: MediaItem, preItem: MediaItem): Boolean {
        return dateFormat.format(item.mediaItemCreateTime) != dateFormat.format(preItem.mediaItemCreateTime)
    }

    override fun createGroupViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(GroupItemView(parent.context))
    }

    override fun createGroupItem(item: MediaItem): MediaItem {
        return GroupItem(dateFormat.format(item.mediaItemCreateTime))
    }

    fun removeByPaths(paths: List<String>) {
        for (target in paths) {
            // 每个路径只删除第一个匹配项
            for ((index, item) in getAllItems().withIndex()) {
                if (item.mediaItemPath == target || item.mediaItemUrl == target) {
                    removeItem(index)
                    break
                }
            }
        }
        notifyDataSetChanged()
    }
}
