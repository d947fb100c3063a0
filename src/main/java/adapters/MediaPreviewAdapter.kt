/*
 * Pages through its own copy of the given media items in a ViewPager2, one zoomable image per
 * page. A single rotation value and selectedPosition are shared by the adapter, and
 * onBindViewHolder applies that rotation only to the selected page. selectPosition resets the
 * rotation and scrolls the pager, rotate changes the rotation for one page, and the remove methods
 * shrink the copy.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.drameria.common.MediaStorage
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.MediaItem
import image.ImageLoader
import uk.co.senab.photoview.PhotoView

class MediaPreviewAdapter(val viewPager: ViewPager2, private val items:List<MediaItem>) :
    RecyclerView.Adapter<MediaPreviewAdapter.PreviewViewHolder>() {

    private var rotation:Int = 0
    /**
     * Removals act on this copy and leave the caller's list untouched, and all positions refer to
     * the copy.
     */
    private val playList = ArrayList<MediaItem>(items)
    var selectedPosition: Int = -1

       override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        val layout:View = LayoutInflater.from(parent.context).inflate(R.layout.item_view_photo_preview,parent,false)
        return PreviewViewHolder(layout)
    }

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val rotation = if(position== selectedPosition) rotation else 0
        System.out.println("idsghuygfysudg QQQQ " + selectedPosition +" " + rotation)
        holder.bind(playList[position], rotation)
    }
    override fun getItemCount() = playList.size

    // 选中逻辑
    fun selectPosition(position: Int) {
        // Selecting the current page again does nothing. -1 always gets past this check, so
        // selectPosition(-1) clears the selection and resets the rotation.
        if (position != -1 && selectedPosition == position) {
            return
        }

        // 1. 取消之前的选中（优化：仅当有效时更新）
        val size = itemCount
        val previousPosition = this@MediaPreviewAdapter.selectedPosition
        if (previousPosition in 0 until size) {
            notifyItemChanged(previousPosition) // 触发重新绑定
        }
        rotation = 0
        // 2. 设置新选中项
        selectedPosition = position

        System.out.println("=========== PageItemPreviewAdapter selectPosition2:" + selectedPosition)
        // Rebinds every page with the "pick" payload so each one picks up the reset rotation.
        notifyItemRangeChanged(0, itemCount, "pick")

        // 3. 滚动到选中项
        viewPager.setCurrentItem(selectedPosition, true)
    }

    // 删除指定位置的项（更新数据源并刷新相关item）
    fun removeAt(position: Int):Boolean {
        // Valid positions run from 0 to size-1; any other value returns false and changes nothing.
        if(position !in 0..playList.size - 1)
            return false

        // 更新数据源
        playList.removeAt(position)

        // 通知删除事件（而非调用notifyDataSetChanged）
        notifyItemRemoved(position)

        System.out.println("=========== PageItemPreviewAdapter remove:" + position)
        // 处理选中项逻辑
        if(itemCount <= 0) {
            return true // 列表为空
        }
        // If the last page was removed, the selection moves to the new last page; otherwise the
        // page that slid into this position is rebound. E.g. removing position 4 of 5 selects 3.
        if(position > itemCount -1) {
            selectPosition(itemCount - 1)
        }else {
            notifyItemChanged(position)
        }
        return false
    }

    fun removeByPath(path: String):Boolean {
        System.out.println("=========== PageItemPreviewAdapter remove  path:" + path)

        var matches = ArrayList<MediaItem>()
        for(item in playList) {
            if(item.mediaItemPath == path)
                matches.add(item)
        }
        if(matches.isNotEmpty()) {
           // Only the first item whose path matches is removed. With no match nothing changes and
           // false is returned.
           return removeAt(playList.indexOf(matches.first()))
        }

        return false
    }

    // 旋转逻辑
    fun rotate(position: Int,flag:Int = -1) {
        System.out.println("sdjfuisdghuy7sdgfy " + position +"  " + rotation)
        if (position < 0 || position >= itemCount) return
        // Any flag other than -1 resets rotation; the default steps by 90 degrees and wraps, so
        // 270 becomes 0. The rotation belongs to this page alone: other pages bind unrotated.
        selectedPosition = position
        if(flag != -1)
            rotation = 0
        else
            rotation  = (rotation + 90) % 360
        notifyItemChanged(position)
    }


    // 适配器内部类，管理ViewHolder
    class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photoView: PhotoView = itemView.findViewById(R.id.viewCoverView)
        var rotation: Int = 0  // 每个ViewHolder独立维护旋转状态

        /**
         * A copy stored locally under the item's file name is used ahead of the remote URL.
         */
        fun bind(item: MediaItem,rotation: Int = 0) {
            System.out.println("idsghuygfysudg 111 " + rotation )
            // Set before loading so a recycled holder does not keep the previous page's angle.
            this.rotation = rotation
            applyRotation()

            if(item.isMediaItemVideo) {
                if (MediaStorage.existsInDirectory(com.drameria.resourcelibrary.R.string.text_format_fail, item.mediaItemFileName)) {
                    val uriPath = MediaStorage.getTypePath(com.drameria.resourcelibrary.R.string.text_format_fail, item.mediaItemFileName)

                    ImageLoader.load(photoView, uriPath)
                }else {
                    ImageLoader.load(photoView, item.mediaItemUrl)
                }
            }else {
                if (MediaStorage.existsInDirectory(com.drameria.resourcelibrary.R.string.text_format_fail, item.mediaItemFileName)) {
                    val uriPath = MediaStorage.getTypePath(com.drameria.resourcelibrary.R.string.text_format_fail, item.mediaItemFileName)

                    ImageLoader.load(photoView, uriPath)
                }else {
                    ImageLoader.load(photoView, item.mediaItemUrl)
                }
            }

        }

        // 应用旋转到PhotoView
        fun applyRotation() {
            photoView.rotation = rotation.toFloat()
        }

        /**
         * Steps by 90 degrees and wraps, so 270 becomes 0. Only this holder changes, not the
         * adapter's shared rotation, so the next bind overrides it.
         */
        fun rotateQuarter() {
            rotation = (rotation + 90) % 360
            applyRotation()
        }
    }
}
