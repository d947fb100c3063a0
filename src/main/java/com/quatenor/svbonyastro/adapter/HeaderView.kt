/*
 * Shows one settings header row that holds only a title. The row fills the width and has fixed
 * 16/12 dp padding. bindItem stores the Preference and writes its title. A tap anywhere on the row
 * passes this view to the preference's bindView. bindItem must run before any tap, because the
 * lateinit field is read then.
 */
package com.quatenor.svbonyastro.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.camera.Preference
import app.camera.PreferenceHolder
import com.drameria.common.ex.dpToPx
import com.quatenor.ascy.R

class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), PreferenceHolder {

    /**
     * Set only by bindItem; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var preference: Preference

    init {
        LayoutInflater.from(context).inflate(R.layout.view_preference_header_item, this, true)
        val layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = dpToPx(context, 0.0F)
        setLayoutParams(layoutParams)
        setPadding(
            dpToPx(context, 16.0F),
            dpToPx(context, 12.0F),
            dpToPx(context, 16.0F),
            dpToPx(context, 12.0F)
        )
        setOnClickListener {
            onItemClick(this, it)
        }
    }

    private fun onItemClick(headerView: HeaderView, view: View) {
        headerView.preference.bindView(headerView)
    }

    override val view: View get() {
        return this
    }

    override fun bindItem(preference: Preference) {
        this.preference = preference
        updateViews()
    }

    /**
     * Nothing to redo here, since the title is the only content and updateViews already writes it.
     */
    override fun refresh() {

    }

    fun updateViews() {
        val viewTextTitle = findViewById<TextView>(R.id.viewTextTitle)
        viewTextTitle.setText(this.preference.title)
    }

}
