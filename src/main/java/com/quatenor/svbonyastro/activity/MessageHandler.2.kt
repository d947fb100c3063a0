package com.quatenor.svbonyastro.activity

import android.os.Handler
import android.os.Message

/**
 * Binds to the creating thread's Looper; messages get Handler's default empty handling.
 */
class MessageHandler() : Handler(){
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
