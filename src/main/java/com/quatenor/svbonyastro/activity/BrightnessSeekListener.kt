package com.quatenor.svbonyastro.activity

import android.widget.SeekBar
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.IntRef

class BrightnessSeekListener(val startAt: IntRef, val activity :ControlActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {


    }

    override fun onStartTrackingTouch(p0: SeekBar?) {
        // Keeps the progress from the start of the drag in the shared startAt ref.
        startAt.element = p0!!.progress

    }

    override fun onStopTrackingTouch(p0: SeekBar?) {
        // Brightness is sent once, when the drag ends. Intermediate progress changes send nothing.
        activity.viewModel.viewModelScope.launch {

            activity.viewModel.setParValue("brightness", p0?.progress.toString())

        }
    }

}
