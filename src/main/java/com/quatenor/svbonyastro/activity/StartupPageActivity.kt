/*
 * Sets up a fullscreen startup window and logs an MD5 check of a bin file. onCreate adds
 * FLAG_FULLSCREEN. On API 28 and later it lets the window extend into short-edge display cutouts;
 * on older versions it asks for no title bar. It then hides the navigation bar and lays out behind
 * the system bars. It sets no content view.
 */
package com.quatenor.svbonyastro.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.util.md5
import java.io.File

class StartupPageActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置全屏
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes;
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            window.setAttributes(params)

        } else {
            // requestFeature only works before content is added, which holds here because no
            // content view is ever set.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        var decorView = window.getDecorView();
        var option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // The hidden navigation bar reappears on the first touch, because no immersive flag is
        // included.
        decorView.setSystemUiVisibility(option);

        val binData = File("file:///android_asset/2024311141519.bin")
        val mdSum1 = binData.md5()
        // Printing exists() next to the digest shows whether the path was found when the sum was
        // taken.
        System.out.println("asijhdaoidhauoisdh =" + mdSum1 + " =" + binData.exists())
    }

}
