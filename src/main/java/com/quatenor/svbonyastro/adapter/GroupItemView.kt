/*
 * Renders a group heading in the media list as bold white text showing the GroupItem's title, with
 * 5dp side and 10dp vertical padding. Only bindData has an effect; the checked, expanded,
 * highlighted and downloaded callbacks leave group rows unchanged.
 */
package com.quatenor.svbonyastro.adapter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.quatenor.svbonyastro.bean.GroupItem

import media.MediaView
import com.drameria.common.ex.dpToPx

class GroupItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), MediaView<GroupItem> {
    init {
        val topMargin = dpToPx(context, 10f)
        val margin = dpToPx(context, 5f)
        setPadding(margin, topMargin, margin, topMargin)
        setTextColor(Color.WHITE)
        paint.isFakeBoldText = true
    }
    override fun bindData(item: GroupItem) {
        text = item.title
    }

    override fun setChecked(checked: Boolean) {

    }

    override fun setExpanded(expanded: Boolean) {

    }

    override fun setHighlighted(highlighted: Boolean) {

    }

    override fun setDownloaded(downloaded: Boolean) {

    }
}
