package com.drameria.common.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import okhttp3.OkHttpClient
import java.io.InputStream

/**
 *  Description:     Glide 配置
 */
@GlideModule
class GlideLoader:AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // OkHttpUrlLoader.Factory wraps the client from buildHttpClient. A new client is built
        // each time components are registered.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(buildHttpClient()))
        super.registerComponents(context, glide, registry)
    }

    fun buildHttpClient():OkHttpClient{
        // The one builder setting of the first commit (a boolean set to true) is OkHttp's default.
        return OkHttpClient()
    }
}
