package com.quatenor.svbonyastro.activity

import android.view.View
import android.widget.TextView
import app.camera.CaseMode
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R

/**
 * Runs the shutter action picked by the drawable id stored as the tag of viewAction; the tag must
 * be an Int.
 */
class ShutterClickAction(private val generation: ControlActivityFirstGeneration) : () -> Unit {
    override fun invoke() {
        // A missing tag becomes 0, which matches no branch, so the press does nothing.
        val tag = generation.findViewById<PressImageView>(R.id.viewAction).tag ?: 0
        when (tag as Int) {
            com.fendavel.resourcedidi.R.mipmap.shutter_capture -> {
                System.out.println("askfhuasfhuasifh 11 " + generation.viewModel.workMode)
                // In plan mode, planText visibility picks the argument: hidden calls
                // planCapture(true), visible calls planCapture(false). Video and other modes do
                // nothing in this branch.
                if (generation.viewModel.workMode == CaseMode.CASE_MODE_PHOTO) {
                    generation.viewModel.takePhoto()
                } else if (generation.viewModel.workMode == CaseMode.CASE_MODE_PHOTO_PLAN && generation.findViewById<TextView>(R.id.planText).visibility != View.VISIBLE) {
                    generation.viewModel.planCapture(true)
                } else if (generation.viewModel.workMode == CaseMode.CASE_MODE_PHOTO_PLAN && generation.findViewById<TextView>(
                        R.id.planText
                    ).visibility == View.VISIBLE
                ) {
                    generation.viewModel.planCapture(false)
                }
            }

            // The record and stop icons map to toggleRecording(true) and toggleRecording(false).
            com.fendavel.resourcedidi.R.mipmap.shutter_record -> {
                generation.viewModel.toggleRecording(true)
            }

            com.fendavel.resourcedidi.R.mipmap.shutter_record_stop -> {
                generation.viewModel.toggleRecording(false)
            }
        }
    }
}
