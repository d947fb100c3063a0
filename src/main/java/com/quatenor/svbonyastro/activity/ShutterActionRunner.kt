/*
 * Runs the shutter button's action, chosen by the drawable resource id stored in the button's tag:
 * capture photographs or toggles planning depending on the view model mode, while the two record
 * states set videoActive.
 */
package com.quatenor.svbonyastro.activity

import android.view.View
import android.widget.TextView
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R

class ShutterActionRunner(private val activity: ControlActivity) : Function0<Unit> {
    override fun invoke() {
        val shutterButton = activity.findViewById<View>(R.id.viewAction) as PressImageView
        // A missing tag becomes 0, which matches no branch and so does nothing.
        val shutterResource = if (shutterButton.tag == null) 0 else shutterButton.tag as Int

        when (shutterResource) {
            com.fendavel.resourcedidi.R.mipmap.shutter_capture -> {
                val viewModel = activity.viewModel
                // Mode 1 takes a photo; mode 3 starts planning when planText is hidden and stops
                // it when visible; other modes do nothing.
                if (viewModel.getMode() == 1) {
                    viewModel.photo()
                } else if (viewModel.getMode() == 3 &&
                    (activity.findViewById<View>(R.id.planText) as TextView).visibility != View.VISIBLE
                ) {
                    viewModel.onPlaning(true)
                } else if (viewModel.getMode() == 3) {

                    val textView = activity.findViewById<View>(R.id.planText) as TextView
                    if (textView.visibility == View.VISIBLE) {
                        viewModel.onPlaning(false)
                    }
                }
            }
            com.fendavel.resourcedidi.R.mipmap.shutter_record -> {
                activity.viewModel.videoActive = true
            }
            com.fendavel.resourcedidi.R.mipmap.shutter_record_stop -> {
                activity.viewModel.videoActive = false
            }
            else -> {

            }
        }
    }
}
