/*
 * Gives player screens a fullscreen mode that is simply landscape orientation. The exo_fullscreen
 * button and the back key switch between sensor landscape and sensor portrait, and each resulting
 * configuration change hides or restores the system bars. Whether the screen is fullscreen is read
 * from requestedOrientation, not from the fullscreen field, which setFullscreen only records.
 */
package m.rxt.exoplayer

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

open class FullscreenChangeActivity : AppCompatActivity() {
    /**
     * -1 means not yet captured; the decor view's flags are saved on the first
     * applySystemUiVisibility call and restored whenever the screen leaves landscape.
     */
    @JvmField
    var savedUiVisibility: Int = -1
    var fullscreenButton: ImageView? = null
    @JvmField
    var fullscreen: Boolean = false

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Only the setContentView(int) overload looks up the button, and layouts without it get no
        // toggle.
        fullscreenButton = findViewById(R.id.exo_fullscreen)
        if (fullscreenButton != null) {
            fullscreenButton!!.setOnClickListener { view -> onFullscreenClick(view) }
        }
    }

    private fun onFullscreenClick(view: View?) {
        setFullscreen(!this.isFullscreen())
    }

    fun isFullscreen(): Boolean {
        return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    open fun exitFullscreen() {
        setFullscreen(false)
    }

    open fun applySystemUiVisibility(fullscreen: Boolean) {
        if (savedUiVisibility == -1) {
            savedUiVisibility = window.decorView.systemUiVisibility
        }
        var visibility = savedUiVisibility
        if (fullscreen) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        window.decorView.systemUiVisibility = visibility
    }

    fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
        requestedOrientation = if (!fullscreen) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }


    override fun onBackPressed() {
        if (this.isFullscreen()) {
            exitFullscreen()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        this.applySystemUiVisibility(isLandscape)
    }
}
