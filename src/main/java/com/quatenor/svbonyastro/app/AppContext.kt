package com.quatenor.svbonyastro.app

import android.content.Context
import com.drameria.common.base.BaseApp
import com.drameria.common.net.wifi.WifiTools

/**
 * The application (named in the manifest). It starts the process-wide Wi-Fi helper, which every later WifiTools
 * call needs.
 */
class AppContext : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        context = this
        WifiTools.instance.init(this)
    }

    companion object {
        lateinit var context: Context

        /** The system language seen when a control screen last resumed; "" when none is open. */
        var appName: String = ""

        @JvmStatic
        fun getInstance(): AppContext = context as AppContext
    }
}
