/*
 * Handler that passes each message straight to the base implementation unchanged.
 */
package com.quatenor.svbonyastro.activity

import android.os.Handler
import android.os.Message

class MessageHandler : Handler() {
    public override fun handleMessage(
        msg: Message
    ) {
        super.handleMessage(msg)
    }
}
