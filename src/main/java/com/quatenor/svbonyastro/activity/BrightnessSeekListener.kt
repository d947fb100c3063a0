/*
 * Sends the seek bar's brightness to the view model once a drag ends, and records the starting
 * progress in the shared IntRef when a touch begins.
 */
package com.quatenor.svbonyastro.activity

import android.widget.SeekBar
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.IntRef

class BrightnessSeekListener(val startAt: IntRef, val activity :ControlActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {


    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        startAt.element = seekBar!!.progress

    }

    /**
     * Only the released position is sent, launched in viewModelScope so the call is tied to the
     * view model's lifetime.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        activity.viewModel.viewModelScope.launch {

            activity.viewModel.setParValue("brightness", seekBar?.progress.toString())

        }
    }

}
