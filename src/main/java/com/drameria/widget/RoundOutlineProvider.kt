/*
 * Supplies a rounded-rectangle outline covering the whole view, with the radius in pixels.
 */
package com.drameria.widget

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 *  Description:     圆角辅助类
 */
class RoundOutlineProvider(private val radius:Float):ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        // Reads the view's current size on each call.
        outline.setRoundRect(0,0,view.width,view.height,radius)
    }

}
