package com.quatenor.ascy

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import testutil.stopAndReset
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (README): with the stand-in camera running on this machine, Robolectric creates the Application
 * and launches the manifest's launcher, the home screen, then leaves a screenshot and the screen's texts in
 * target/start/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val camera = testutil.startCamera(System.getProperty("camera.kind", "mstar"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        val out = File("target/start").apply { mkdirs() }
        val texts = StringBuilder()
        fun walk(v: View) {
            if (v is TextView && v.isShown) texts.append(v.javaClass.simpleName).append(": ").append(v.text).append('\n')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        File(out, "texts.txt").writeText(texts.toString())
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } catch (e: Throwable) {
            println("No screenshot on this machine (${e.javaClass.simpleName}); the texts are in target/start/texts.txt")
        }
        println(texts)
        camera.stopAndReset()
    }
}
