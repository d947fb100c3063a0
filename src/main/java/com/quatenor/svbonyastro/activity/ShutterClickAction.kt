/*
 * Handles a shutter press by reading the viewAction image's tag and dispatching on it as a shutter
 * icon resource id. The capture icon takes a photo in photo mode. In plan mode it calls
 * planCapture(true) while planText is hidden and planCapture(false) while planText is visible. The
 * record and record-stop icons start and stop recording. A missing tag becomes 0 and matches no
 * branch.
 */
package com.quatenor.svbonyastro.activity

import android.view.View
import android.widget.TextView
import app.camera.CaseMode
import com.drameria.widget.PressImageView
import com.quatenor.ascy.R

class ShutterClickAction(private val activity: ControlActivityFirstGeneration) : () -> Unit {
    override fun invoke() {
        val tag = activity.findViewById<PressImageView>(R.id.viewAction).tag ?: 0
        // The cast throws if the tag holds anything other than an Int.
        when (tag as Int) {
            com.fendavel.resourcedidi.R.mipmap.shutter_capture -> {
                System.out.println("askfhuasfhuasifh 11 " + activity.viewModel.workMode)
                if (activity.viewModel.workMode == CaseMode.CASE_MODE_PHOTO) {
                    activity.viewModel.takePhoto()
                } else if (activity.viewModel.workMode == CaseMode.CASE_MODE_PHOTO_PLAN && activity.findViewById<TextView>(R.id.planText).visibility != View.VISIBLE) {
                    activity.viewModel.planCapture(true)
                } else if (activity.viewModel.workMode == CaseMode.CASE_MODE_PHOTO_PLAN && activity.findViewById<TextView>(
                        R.id.planText
                    ).visibility == View.VISIBLE
                ) {
                    activity.viewModel.planCapture(false)
                }
            }

            com.fendavel.resourcedidi.R.mipmap.shutter_record -> {
                activity.viewModel.toggleRecording(true)
            }

            com.fendavel.resourcedidi.R.mipmap.shutter_record_stop -> {
                activity.viewModel.toggleRecording(false)
            }
        }
    }
}
