package navigation

import android.content.Intent
import android.provider.Settings

/**
 * Where the user goes when the camera cannot be reached: the system Wi-Fi settings, to join the
 * camera's network.
 */
object IntentRouter {
    fun createIntent(): Intent = Intent(Settings.ACTION_WIFI_SETTINGS)
}
