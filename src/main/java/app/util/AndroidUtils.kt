/*
 * Gathers stateless helpers for detecting and sizing system bars, formatting times, parsing
 * durations and timestamps, and thin wrappers over lazy, LiveData and lists. The system bar
 * helpers read framework resources or use reflection, and they return false or 0 when a lookup
 * fails instead of throwing.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager

import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import java.lang.reflect.Field
import java.text.SimpleDateFormat

/**
 * Starts from the framework's config_showNavigationBar boolean, which is false when getIdentifier
 * returns 0. The system property can then override it: "1" forces false and "0" forces true, while
 * any other value or a reflection failure keeps the resource result.
 */
inline fun hasNavigationBarConfig(context: Context): Boolean {
    val resources: Resources = context.resources
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    var hasNav = if (id > 0) {
        resources.getBoolean(id)
    } else {
        false
    }
    // The qemu.hw.mainkeys system property overrides the resource value
    val sNavBarOverride: String?
    try {
        val systemProperties = Class.forName("android.os.SystemProperties")
        val getMethod = systemProperties.getMethod("get", String::class.java)
        sNavBarOverride = getMethod.invoke(systemProperties, "qemu.hw.mainkeys") as String
        if ("1" == sNavBarOverride) {
            hasNav = false
        } else if ("0" == sNavBarOverride) {
            hasNav = true
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return hasNav
}

/**
 * Formats this epoch-millisecond value with the SimpleDateFormat pattern in the default locale. An
 * invalid pattern yields an empty string rather than an exception.
 */
inline fun Long.formatDate(sample: String): String{
    return try {
        val sdf = SimpleDateFormat(sample)
        sdf.format(this)
    } catch (e: Exception){
        ""
    }
}

/**
 * Splits seconds into zero-padded hours, minutes and seconds, so 3725 gives 01:02:05; hours are
 * not wrapped at 24.
 */
inline fun formatHms(seconds: Int): String{
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60

    return String.format("%02d:%02d:%02d", h, m, s)
}

/**
 * Does the same split as formatHms but drops the hour field when it is zero, so 125 gives 02:05.
 */
inline fun formatMinSec(t: Int): String{
    val h = t / 3600
    val m = (t % 3600) / 60
    val s = t % 60

    return if(h == 0) String.format("%02d:%02d", m, s) else String.format("%02d:%02d:%02d", h, m, s)
}

/**
 * Takes milliseconds, not seconds: 3725000 becomes 01:02:05 with leftover milliseconds truncated,
 * and zero or negative input gives 00:00.
 */
inline fun formatDuration(d: Int): String{
    if(d <= 0) return "00:00"
    val t = d / 1000
    val h = t / 3600
    val m = (t % 3600) / 60
    val s = t % 60

    return if(h == 0) String.format("%02d:%02d", m, s) else String.format("%02d:%02d:%02d", h, m, s)
}

inline fun getStatusBarHeight(activity: Activity): Int {
    val resourceId: Int = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        activity.resources.getDimensionPixelSize(resourceId)
    } else 0
}

inline fun getStatusBarHeightViaReflection(context: Context): Int{
    var statusBarHeight = 0
    try {
        val dimenClass = Class.forName("com.android.internal.R\$dimen")
        val dimens = dimenClass.newInstance()
        val field: Field = dimenClass.getField("status_bar_height")
        val resourceId: Int = field.get(dimens) as Int
        statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return statusBarHeight
}

/**
 * getRealMetrics gives the full physical height, while Display.getHeight excludes system
 * decorations. Their difference is taken as the bar height, for example 2400 - 2280 = 120 pixels,
 * and a reflection failure leaves 0.
 */
inline fun getNavigationBarHeight(context: Context): Int {
    var navigationBarHeight = 0
    val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display: Display = wm.defaultDisplay
    val metrics = DisplayMetrics()
    try {
        Class.forName("android.view.Display")
            .getMethod("getRealMetrics", DisplayMetrics::class.java)
            .invoke(display, metrics)
        navigationBarHeight = metrics.heightPixels - wm.defaultDisplay.height
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return navigationBarHeight
}

inline fun <T> lazyNone(noinline block: () -> T): Lazy<T> {
    return lazy(LazyThreadSafetyMode.NONE, block)
}

inline fun <T> LiveData<T>.observeLive(owner: LifecycleOwner, crossinline block: (T) -> Unit){
    this.observe(owner, Observer {
        block(it)
    })
}

/**
 * Parses "5 min" to 300, "30 sec" to 30 and a bare "42" to 42, matching suffixes
 * case-insensitively. Null or unparseable text returns the default.
 */
inline fun getSeconds(text: String?, default: Int): Int {
    return try {
        if(text == null)
            default
        else if(text.endsWith("min", true))
            text.substring(0, text.length - 3).trim().toInt() * 60
        else if(text.endsWith("sec", true))
            text.substring(0, text.length - 3).trim().toInt()
        else
            text.toInt()
    } catch (e: Exception){ default }
}

@SuppressLint("UseCompatLoadingForDrawables")
fun getTintedDrawable(context: Context, resId: Int, colorId: Int): Drawable {
    val drawable: Drawable = DrawableCompat.wrap(context.resources.getDrawable(resId))
    DrawableCompat.setTint(drawable, colorId)
    return drawable
}

inline fun joinItems(list: List<*>): String {
    return list.joinToString()
}

fun <T> List<T>.toArrayList(): ArrayList<T>{
    val list = ArrayList<T>()
    list.addAll(this)
    return list
}

/**
 * Trims the text before parsing. Null, empty and unparseable input all return 0, so callers cannot
 * tell them apart.
 */
fun String?.getTimestamp(pattern: String): Long {
    var l = 0L
    if (this.isNullOrEmpty())
        return l
    try {
        l = SimpleDateFormat(pattern).parse(this.trim()).time
    }catch (e: Exception){
        e.printStackTrace()
    }
    return l
}
