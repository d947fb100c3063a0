/*
 * The home screen keeps the display on and asks for media and location permissions each time it
 * starts. It wires buttons for connecting to the device, opening Wi-Fi settings, the local album
 * and the about page. As the DeviceViewModel's event listener, it opens one of two control screens
 * on a successful connect, chosen by the current case, and starts the IntentRouter intent on a
 * camera error or a disconnect. Wi-Fi updates trigger a delayed connection check through the view
 * model. Permission results feed MediaStorage.init or, on a denial, open this app's settings page.
 */
package com.quatenor.ascy

import android.content.Intent
import android.content.pm.PackageManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.launch

import app.casemanager.CaseManager
import app.control.DeviceViewModel
import navigation.IntentRouter

import com.drameria.common.MediaStorage
import com.drameria.common.base.BaseSupportActivity
import com.drameria.common.ex.showToastRes
import com.drameria.common.net.wifi.WifiStatusObserver
import com.quatenor.ascy.cmd.hisics.HiSiCase
import com.quatenor.svbonyastro.activity.ControlActivity
import com.quatenor.svbonyastro.activity.ControlActivityFirstGeneration
import com.quatenor.svbonyastro.activity.SkipActivity
import com.quatenor.svbonyastro.app.AppContext

class MainActivity : BaseSupportActivity<DeviceViewModel>(), DeviceViewModel.DeviceEventListener {

    override fun getLayoutId(): Int {
        //设置屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_main
    }

    override fun initPageData(savedInstanceState: Bundle?) {
        // The observer is initialised with this activity before a listener is added to it.
        WifiStatusObserver.instance.init(this)
        viewModel.attach(this,this)
        WifiStatusObserver.instance.addWifiStateListener(this,object :
            WifiStatusObserver.WifiStateListener {
            override fun onWifiStateChanged(isConnected: Boolean) {
            }

            override fun onWifiUpdate(isConnected: Boolean) {
                // The wait for a Wi-Fi network runs in the view model's scope. checkConnected is
                // posted separately after 300 ms on this thread's looper, whether or not that wait
                // has finished.
                viewModel.viewModelScope.launch {
                    WifiStatusObserver.instance.awaitWifiNetwork(NetworkCapabilities.TRANSPORT_WIFI)
                }
                Handler().postDelayed({
                    viewModel.checkConnected()
                }, 300)
            }

            override fun onWifiRefresh(isConnected: Boolean) {
                CaseManager.updateCase(this@MainActivity, false)
            }
        })
        // Each tap disables and dims the button for 500 ms. A disabled view receives no clicks, so
        // a second tap inside that window does not call connect again.
        goToDv.setOnClickListener { view: View? ->
            // 延迟防抖
            if (goToDv.isEnabled) {
                goToDv.isEnabled = false
                goToDv.alpha = 0.5f
            }
            Handler().postDelayed({
                if (!goToDv.isEnabled) {
                    goToDv.isEnabled = true
                    goToDv.alpha = 1F
                }
            }, 500)
            viewModel.connect()
        }

        // This uses the same 500 ms lock as goToDv, then opens the system Wi-Fi settings screen
        // with request code 123.
        goToWifi.setOnClickListener { view: View? ->
            if (goToWifi.isEnabled) {
                goToWifi.isEnabled = false
                goToWifi.alpha = 0.5f
            }
            Handler().postDelayed({
                if (!goToWifi.isEnabled) {
                    goToWifi.isEnabled = true
                    goToWifi.alpha = 1F
                }
            }, 500)
            startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 123)

        }
        albumLocal.setOnClickListener { view: View? ->
            val intent = Intent(this@MainActivity, SkipActivity::class.java)
            // START_TYPE_KEY tells SkipActivity which page to show. This button asks for the local
            // album, and homeMore below asks for the about page.
            intent.putExtra(SkipActivity.START_TYPE_KEY, SkipActivity.START_TYPE_LOCAL_ALBUM);
            startActivity(intent)
        }
        homeMore.setOnClickListener { view: View? ->
            val intent = Intent(this@MainActivity, SkipActivity::class.java)
            intent.putExtra(SkipActivity.START_TYPE_KEY, SkipActivity.START_TYPE_ABOUT);
            startActivity(intent)
        }
    }

    override fun onConnectSuccess() {
        // A HiSiCase as the current case opens ControlActivityFirstGeneration. Any other case,
        // including null, opens ControlActivity.
        if (CaseManager.currentCase is HiSiCase) {
            startActivity(Intent(this@MainActivity,ControlActivityFirstGeneration::class.java))
        } else {
            startActivity(Intent(this@MainActivity,ControlActivity::class.java))
        }
    }

    override fun onConnectCameraError(errorCode: Int) {
        // The toast is shown through onStatusChanged before the IntentRouter screen starts.
        onStatusChanged(com.drameria.resourcelibrary.R.string.text_affirm_connect_device)
        startActivity(IntentRouter.createIntent())
    }

    override fun onDisconnected() {
        startActivity(IntentRouter.createIntent())
    }

    override fun onStatusChanged(stringRes: Int) {
        showToastRes(stringRes)
    }

    fun requestStoragePermissions() {
        // From API 33 (TIRAMISU), the granular media-read permissions replace
        // WRITE_EXTERNAL_STORAGE. Fine location is requested on every version.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                android.Manifest.permission.READ_MEDIA_VIDEO,
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
            )
        } else {
            arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
            )
        }

        // Only permissions that are still missing are requested, with request code 6. When none
        // are missing, MediaStorage is initialised at once instead.
        val notGranted = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }

        if (notGranted.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, notGranted.toTypedArray(), 6)
        } else {
            MediaStorage.init(AppContext.getInstance())
        }
    }
    /**
     * Each RGB channel is multiplied by factor, truncated toward zero and clamped to 0..255.
     * Example: "#804020" with factor 1.5 gives 128→192, 64→96 and 32→48, so "#C06030". With factor
     * 3, red becomes 384 and clamps to FF. Only the low 24 bits are used, so an alpha byte is
     * dropped, and a hex value above 7FFFFFFF makes toInt throw NumberFormatException.
     */
    fun scaleHexColor(hexColor: String, factor: Float): String {
        val color = hexColor.removePrefix("#").toInt(16)
        val r = ((color shr 16) and 0xFF).times(factor).toInt().coerceIn(0, 255)
        val g = ((color shr 8) and 0xFF).times(factor).toInt().coerceIn(0, 255)
        val b = (color and 0xFF).times(factor).toInt().coerceIn(0, 255)
        return String.format("#%02X%02X%02X", r, g, b)
    }
    /**
     * Each channel is converted to Float before multiplying. Int.times(Float) already yields a
     * Float, so the results match scaleHexColor for the same input.
     */
    fun scaleHexColorAlt(hexColor: String, factor: Float): String {
        val color = hexColor.removePrefix("#").toInt(16)
        val r = ((color shr 16) and 0xFF).toFloat().times(factor).toInt().coerceIn(0, 255)
        val g = ((color shr 8) and 0xFF).toFloat().times(factor).toInt().coerceIn(0, 255)
        val b = (color and 0xFF).toFloat().times(factor).toInt().coerceIn(0, 255)
        return String.format("#%02X%02X%02X", r, g, b)
    }
    /**
     * The package URI points the system app-details screen at this app, and FLAG_ACTIVITY_NEW_TASK
     * starts that screen in its own task.
     */
    fun openAppSettings() {
        val intent = Intent().apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    /**
     * Lives only as long as this activity instance, so a recreated activity can open settings once
     * more.
     */
    private var settingsOpened = false

    /**
     * requestCode is not checked. MediaStorage.init runs once per granted entry before the first
     * denial. The first denial opens app settings and ends the loop. Example: [granted, denied]
     * gives one init, then settings. Settings opens once per screen: a denial that comes back at
     * once on returning from it (a permanent one) does not open it again. An empty result, as on a
     * cancelled dialog, does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                if (!settingsOpened) openAppSettings()
                settingsOpened = true
                break
            } else {
                MediaStorage.init(AppContext.getInstance())
            }
        }
    }

    /**
     * This runs on every start, so returning from the settings or Wi-Fi screens checks permissions
     * again, and MediaStorage.init runs once every permission is granted.
     */
    override fun onStart() {
        super.onStart()
        requestStoragePermissions()
    }
}
