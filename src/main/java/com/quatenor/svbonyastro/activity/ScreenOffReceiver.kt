/*
 * Logs screen-off and screen-on broadcasts to standard output and ignores every other action; it
 * changes no state and starts no work.
 */
package com.quatenor.svbonyastro.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenOffReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent)
    {
        //判断是否是锁屏事件
        if (intent.action == Intent.ACTION_SCREEN_OFF) {
            System.out.println("akjhkahdjkaakdlakdla 手机锁屏")
        } else if (intent.action == Intent.ACTION_SCREEN_ON) {
            System.out.println("akjhkahdjkaakdlakdla 手机亮屏")
        }
    }
}
