package com.quatenor.svbonyastro.bean

import android.content.Context
import android.net.Uri
import com.quatenor.ascy.cmd.case_.MediaItem
import kotlinx.parcelize.Parcelize

/**
 * A date header row in a grouped album list. It is a MediaItem so it can sit in the same list as
 * the files; it has no file behind it.
 */
@Parcelize
data class GroupItem(val title: String) : MediaItem {
    override fun getMediaItemCreateTime(): Long = 0L

    override fun getMediaItemDuration(): Int = 0

    override fun getMediaItemFileName(): String = title

    override fun getMediaItemPath(): String = ""

    override fun getMediaItemThumbPath(): String = ""

    override fun getMediaItemUrl(): String = ""

    override fun getMediaItemUri(): Uri? = null

    override fun isMediaItemVideo(): Boolean = false

    override fun getSize(context: Context): String = ""
}
