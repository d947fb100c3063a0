/*
 * An Application that owns an app-wide ViewModelStore and a lazily built factory, and exposes
 * itself through a static getInstance. onCreate sets the instance, creates the store and
 * initializes KeyValueStore, and it must run before anything reads viewModelStore or calls
 * getInstance. The stored version code and the running one together decide whether isNewVersion
 * reports the UPGRADE_VERSION upgrade.
 */
package com.drameria.common.base

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import storage.KeyValueStore

/**
 * Desc 全局 Application
 */
open class BaseApp : Application(), ViewModelStoreOwner {
    /**
     * Built on first use in getViewModelFactory and then reused.
     */
    private var viewModelFactory: ViewModelProvider.Factory? = null

    lateinit var appViewModelStore: ViewModelStore
    override val viewModelStore: ViewModelStore
        get() = appViewModelStore

    fun getViewModelFactory(): ViewModelProvider.Factory {
        if (viewModelFactory == null) {
            viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this)
        }
        return viewModelFactory!!
    }

    /**
     * 获取versionCode
     *
     * @return
     */
    val versionCode: Int
        get() = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Below API 28 only the int versionCode is available.
                packageManager.getPackageInfo(packageName, 0).versionCode
            } else {
                // toInt() keeps only the low 32 bits of the long code, which drops the major part.
                packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
            }


    //获取全局的 ViewModelProvider
    fun getAppViewModelProvider(): ViewModelProvider {
        return ViewModelProvider(this, getViewModelFactory())
    }

    /**
     * 上次保存的版本号低于 UPGRADE_VERSION 且当前版本不低于它时返回 true
     */
    fun isNewVersion(): Boolean {
        // A value of -1 means nothing has been saved yet. With -1 saved and versionCode 3: 0 <= 3
        // and 3 <= 3, so the result is true. With 3 saved: 4 <= 3 fails, so the result is false.
        val savedVersionCode = KeyValueStore.last("appVersionCode", -1)
        return savedVersionCode + 1 <= UPGRADE_VERSION && UPGRADE_VERSION <= versionCode
    }

    /**
     * Until this runs, isNewVersion keeps returning the same answer on every launch.
     */
    fun saveVersionCode() {
        KeyValueStore.put("appVersionCode", versionCode)
    }

    override fun onCreate() {
        super.onCreate()
        // getInstance throws until this line runs. The store must likewise exist before
        // viewModelStore is read.
        instance = this
        // A new ViewModelStore is created on each process start, so app-wide ViewModels do not
        // outlive the process.
        appViewModelStore = ViewModelStore()
        KeyValueStore.init(this).initLogger()
    }

    companion object {
        /**
         * isNewVersion compares both the saved and the current version code against this value.
         */
        const val UPGRADE_VERSION = 3

        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: BaseApp

        @JvmStatic
        @JvmName("get")
        fun getInstance(): BaseApp {
            return instance
        }
    }
}
