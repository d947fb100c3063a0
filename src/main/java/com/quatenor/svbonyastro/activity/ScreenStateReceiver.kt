/*
 * Logs when the screen turns off or on; any other broadcast action matches no branch and is
 * ignored.
 */
package com.quatenor.svbonyastro.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {


        // The comparisons use ==, so a null action matches neither branch.
        when {
            intent.action== Intent.ACTION_SCREEN_OFF -> {
                println("akjhkahdjkaakdlakdla 手机锁屏")
            }
            intent.action== Intent.ACTION_SCREEN_ON -> {

                println("akjhkahdjkaakdlakdla 手机亮屏")
            }
        }
    }


}
