package com.drameria.common.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import e3.a_2
import g2.c_2
import ja.z_2
import java.io.InputStream
import y5.f_2
import y5.g_2

/**
 *  Description:     Glide 配置
 */
@c_2
class GlideLoader:a_2() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.b(g_2::class.java, InputStream::class.java, f_2.a_2())
        // OkHttpUrlLoader.Factory wraps the client from buildHttpClient. A new client is built
        // each time components are registered.
        registry.y(u2.g_2::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(buildHttpClient()))
        super.registerComponents(context, glide, registry)
    }

    fun buildHttpClient():z_2{
        val builder = z_2()
        builder.k().q(1)
        return builder
    }
}
