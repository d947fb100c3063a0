/*
 * Displays one media file cell for a MediaView list: file name, clock time, duration, thumbnail, a
 * selection checkbox and a downloaded icon. bindData fills the content from a MediaItem. The
 * selectable, checked and downloaded setters only toggle the checkbox and the icon, so they can be
 * called independently of binding.
 */
package com.quatenor.svbonyastro.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.casemanager.CaseManager
import app.util.formatDuration
import app.util.formatMinSec
import com.quatenor.ascy.R
import com.quatenor.ascy.cmd.case_.MediaItem
import com.quatenor.ascy.cmd.hisics.HiSiCase
import media.MediaView
import image.ImageLoader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MediaFileItemView(context: Context) : FrameLayout(context), MediaView<MediaItem> {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_media_file_item, this, true)
    }

    override fun setSelectable(selectable: Boolean) {
        val viewCheckbox = findViewById<CheckBox>(R.id.viewCheckbox)
        // GONE rather than INVISIBLE, so the checkbox takes no space when selection is off.
        viewCheckbox.visibility= if(selectable)  View.VISIBLE else View.GONE
        System.out.println("====view onSelectView="+selectable)
    }


    override fun bindData(data: MediaItem) {
        // Duration is shown only for video items with a positive duration; its text is still
        // written below even when the view is hidden.
        findViewById<TextView>(R.id.viewDuration).visibility = if (data.isMediaItemVideo() && data.getMediaItemDuration() >0) View.VISIBLE else View.GONE
        // Written for every item, camera (http) or phone file, so a reused cell drops the old name.
        findViewById<TextView>(R.id.viewFileName).setText(data.getMediaItemFileName())
        System.out.println("saigfyasufgusifguyg "+formatTime(data.getMediaItemCreateTime()))
        // A zero create time counts as unknown, so the time view is hidden.
        if(data.getMediaItemCreateTime()!=0L){
            findViewById<TextView>(R.id.viewTime).visibility=View.VISIBLE
            // Splitting at the space keeps only the HH:mm:ss part of the formatted stamp.
            val time = formatTime(data.getMediaItemCreateTime()).split(" ").last()
            findViewById<TextView>(R.id.viewTime).setText(time)
        } else {
            findViewById<TextView>(R.id.viewTime).visibility=View.GONE
        }
        // The duration formatter depends on the current case type: formatDuration for a HiSiCase,
        // formatMinSec otherwise.
        if(CaseManager.currentCase is HiSiCase) {
            findViewById<TextView>(R.id.viewDuration)
                .setText(formatDuration(data.getMediaItemDuration()))
        }else{
            findViewById<TextView>(R.id.viewDuration)
                .setText(formatMinSec(data.getMediaItemDuration()))
        }
        System.out.println("=====================bindData:"+data.toString() + "  " +data.getMediaItemDuration())
        val coverPath = data.getMediaItemThumbPath()
        ImageLoader.load(findViewById(R.id.viewCover), coverPath)
    }
    /**
     * Treats the timestamp as epoch milliseconds, as Date(Long) does, and formats it with the
     * device's default locale and time zone.
     */
    fun formatTime(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = Date(timestamp)
        return sdf.format(date)
    }

    /**
     * Highlighting has no visual effect on this cell.
     */
    override fun setHighlighted(highlighted: Boolean) {
    }

    override fun setChecked(checked: Boolean) {
        findViewById<CheckBox>(R.id.viewCheckbox).setChecked(checked)
    }

    override fun setDownloaded(downloaded: Boolean) {
        // GONE removes the icon's space when the file is not downloaded.
        findViewById<ImageView>(R.id.viewDownloadedIcon).visibility = if (downloaded) View.VISIBLE else View.GONE
    }
}
