/*
 * Lays out album media in a three-column grid where each position the adapter reports as a header
 * spans all columns and other items take one.
 */
package com.quatenor.svbonyastro.adapter

import android.content.Context

import adapters.GroupedMediaAdapter

import androidx.recyclerview.widget.GridLayoutManager

class AlbumGridlayoutManager(context: Context,val adapter: GroupedMediaAdapter<*>) : GridLayoutManager(context,3){
    init {
        // Header items take the whole row
        setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isHeader(position)) getSpanCount() else 1
            }
        })
    }
}
