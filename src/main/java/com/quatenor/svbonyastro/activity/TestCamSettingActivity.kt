/*
 * Drives a camera settings page and shows the values the view model reports back. The activity
 * first registers itself as the view model's event listener. It then wires collapsible option
 * groups whose items launch setting coroutines in the view model's scope, usually passing the
 * activity along. Results return through the ViewEvents overrides, which write summary labels and
 * mark the chosen option as selected. One confirmation dialog, built once in initPageData, is
 * reused for both the card format and the factory reset questions. A Wi-Fi observer closes the
 * page when it reports a refresh.
 */
package com.quatenor.svbonyastro.activity

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog as AppCompatAlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.control.TestCamSettingViewModel
import com.drameria.common.base.BaseSupportActivity
import com.drameria.common.ex.showToast
import com.drameria.common.net.wifi.WifiStatusObserver
import com.drameria.common.net.wifi.WifiTools
import com.quatenor.ascy.R
import kotlinx.android.synthetic.main.activity_test_cam_setting.*
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class TestCamSettingActivity: BaseSupportActivity<TestCamSettingViewModel>(),TestCamSettingViewModel.ViewEvents {
    /**
     * Created once in initPageData and reused by the ly5 and ly10 rows. setSdCardAvailable also
     * reads it, so it must be assigned before that callback touches it.
     */
    lateinit var sdDialog: AppCompatAlertDialog
    /**
     * Content view of sdDialog. Its title text is how setSdCardAvailable tells the format question
     * apart from the reset question.
     */
    lateinit var sdInflate:View
    override fun getLayoutId(): Int {
        // Set as a side effect of the base class asking for the layout, so the screen stays on for
        // as long as this page is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_test_cam_setting
    }
    override fun initPageData(savedInstanceState: Bundle?) {
        // init Event
        viewModel.attachEventListener(this)
        WifiStatusObserver.instance.addWifiStateListener(this,object : WifiStatusObserver.WifiStateListener{
            override fun onWifiStateChanged(isEnabled: Boolean) {
            }
            override fun onWifiUpdate(isConnected: Boolean) {
            }
            // Any refresh report ends the page and shows the lost-device toast. The state-changed
            // and update callbacks do nothing.
            override fun onWifiRefresh(isRefresh: Boolean) {
                finish()
                this@TestCamSettingActivity.showToast(R.string.text_lost_device)
                println("asfafaFFGSDgdsgd")
            }
        })
        // Inflated with a null parent because the dialog, not the activity layout, hosts this
        // view.
        sdInflate = layoutInflater.inflate(R.layout.dialog_clearcache, null, false)
        sdDialog = AppCompatAlertDialog.Builder(this).setView(sdInflate).create()
        sdDialog.setCanceledOnTouchOutside(false)

        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiManager.connectionInfo
        // Read only once, at page setup. The WLAN dialog opened from ly7 is pre-filled with this
        // captured value each time it opens.
        val name = WifiTools.instance.getConnectedSsid()//wifi名
        v7.text=name
        viewBack.setOnClickListener { finish() }
        // Each click flips the item panel between VISIBLE and GONE. The item listeners are
        // attached only on expand, so items have no listener until the group has been opened once.
        // Re-expanding simply replaces the earlier listeners.
        ly1.setOnClickListener {
            ly111.visibility=if (ly111.visibility!=View.VISIBLE){
                View.VISIBLE
            }else{
                View.GONE
            }
            if(ly111.visibility==View.VISIBLE){
                im1.setImageResource(R.mipmap.arrow_on)
                ly11.setOnClickListener {
                    // The coroutine runs in the view model's scope, which is cancelled when that
                    // view model is cleared, not when this click handler returns.
                    viewModel.viewModelScope.launch { applyRecResolution0() }
                }
                ly12.setOnClickListener {
                    viewModel.viewModelScope.launch { applyRecResolution1() }
                }
                ly1080x1080.setOnClickListener {
                    // The activity itself is passed in, so the applier keeps a reference to it
                    // while the coroutine runs.
                    viewModel.viewModelScope.launch { ResolutionPresetApplier(this@TestCamSettingActivity).apply() }
                }
            }else{
                im1.setImageResource(R.mipmap.ic_down)
            }
        }
        // Same expand pattern as ly1, for the three looping-video lengths: ly20, ly21 and ly22.
        ly2.setOnClickListener {
            ly222.visibility=if (ly222.visibility!=View.VISIBLE){
                View.VISIBLE
            }else{
                View.GONE
            }
            if(ly222.visibility==View.VISIBLE){
                im2.setImageResource(R.mipmap.arrow_on)
                ly20.setOnClickListener {
                    viewModel.viewModelScope.launch { LoopingVideo5MinApplier(this@TestCamSettingActivity).apply() }
                }
                ly21.setOnClickListener {
                    viewModel.viewModelScope.launch { LoopingVideo10MinApplier(this@TestCamSettingActivity).apply() }
                }
                ly22.setOnClickListener {
                    viewModel.viewModelScope.launch { LoopingVideo30MinApplier(this@TestCamSettingActivity).apply() }
                }
            }else{
                im2.setImageResource(R.mipmap.ic_down)
            }
        }
        // Same expand pattern, for the four parking options. They run ly31 to ly34 in the order
        // off, low, middle, high.
        ly3.setOnClickListener {
            ly333.visibility=if (ly333.visibility!=View.VISIBLE){
                View.VISIBLE
            }else{
                View.GONE
            }
            if(ly333.visibility==View.VISIBLE){
                im3.setImageResource(R.mipmap.arrow_on)
                ly31.setOnClickListener {
                    viewModel.viewModelScope.launch { ParkingOffApplier(this@TestCamSettingActivity).apply() }
                }
                ly32.setOnClickListener {
                    viewModel.viewModelScope.launch { ParkingLowApplier(this@TestCamSettingActivity).apply() }
                }
                ly33.setOnClickListener {
                    viewModel.viewModelScope.launch { ParkingMiddleApplier(this@TestCamSettingActivity).apply() }
                }
                ly34.setOnClickListener {
                    viewModel.viewModelScope.launch { ParkingHighApplier(this@TestCamSettingActivity).apply() }
                }
            }else{
                im3.setImageResource(R.mipmap.ic_down)
            }
        }

        // Reuses sdDialog. The title, message and both button listeners are set again on every
        // show, overwriting whatever the reset row (ly10) left there.
        ly5.setOnClickListener {
            sdDialog.show()
            val drawable = ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent))
            sdDialog.window?.setBackgroundDrawable(drawable)
            sdInflate.findViewById<TextView>(R.id.viewDialogTitle).setText(R.string.text_format_tf)
            sdInflate.findViewById<TextView>(R.id.viewListRadio).setText(R.string.text_whether_format_tf)
            // This listener only launches the format task. It does not dismiss the dialog itself;
            // only Cancel does that here.
            sdInflate.findViewById<AppCompatButton>(R.id.viewActionConfirm)
                .setOnClickListener {
                    viewModel.viewModelScope.launch { sdFormatTask(this@TestCamSettingActivity) }
                }
            sdInflate.findViewById<AppCompatButton>(R.id.viewActionCancel)
                .setOnClickListener {
                    sdDialog.dismiss()
                }
        }
        ly7.setOnClickListener {
            // Unlike sdDialog, a fresh view and a fresh framework dialog are built on each click,
            // so typed values do not carry over between openings.
            var inflate= layoutInflater.inflate(R.layout.dilog_wlan_configuration, null, false)
            val dialog= android.app.AlertDialog.Builder(this).setView(inflate).create()
            dialog.show()
            val drawable = ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent))
            dialog.window?.setBackgroundDrawable(drawable)
            inflate.findViewById<EditText>(R.id.eteifiname).setText(name)
            inflate.findViewById<AppCompatButton>(R.id.viewActionConfirm)
                .setOnClickListener {
                    // Both fields must be non-empty. For example, a filled name with an empty
                    // password only shows the toast and launches nothing.
                    if(inflate.findViewById<EditText>(R.id.etwifipassw).text.length==0||inflate.findViewById<EditText>(R.id.eteifiname).text.length==0){
                        showToast(R.string.text_pls_input_wifi)
                    }else{
                        // The inflated view is handed over inside a Ref.ObjectRef with its element
                        // set, together with the dialog and the activity.
                        viewModel.viewModelScope.launch { wifiSettingsSaveTask(Ref.ObjectRef<View>().apply { element = inflate }, this@TestCamSettingActivity, dialog) }
                    }
                }
            inflate.findViewById<AppCompatButton>(R.id.viewActionCancel)
                .setOnClickListener {
                    dialog.dismiss()
                }
        }
        // Only toggles ly999. Unlike the other groups, it swaps no arrow icon and attaches no item
        // listeners. setSdCardAvailable can also hide the panel.
        ly9.setOnClickListener {
            ly999.visibility=if (ly999.visibility!=View.VISIBLE){
                View.VISIBLE
            }else{
                View.GONE
            }
        }
        // Sound-record group, using the same expand pattern. ly41 launches the off task and ly42
        // the on task.
        ly4.setOnClickListener {
            ly444.visibility=if (ly444.visibility!=View.VISIBLE){
                View.VISIBLE
            }else{
                View.GONE
            }
            if(ly444.visibility==View.VISIBLE){
                im4.setImageResource(R.mipmap.arrow_on)
                ly41.setOnClickListener {
                    viewModel.viewModelScope.launch { soundRecordOffTask(this@TestCamSettingActivity) }
                }
                ly42.setOnClickListener {
                    viewModel.viewModelScope.launch { soundRecordOnTask(this@TestCamSettingActivity) }
                }
            }else{
                im4.setImageResource(R.mipmap.ic_down)
            }
        }
        // Same shared dialog as ly5, filled with the reset texts. Its confirm listener launches
        // factoryReset without dismissing the dialog here.
        ly10.setOnClickListener {
            sdDialog.show()
            val drawable = ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent))
            sdDialog.window?.setBackgroundDrawable(drawable)
            sdInflate.findViewById<TextView>(R.id.viewDialogTitle).setText(R.string.text_per_reset)
            sdInflate.findViewById<TextView>(R.id.viewListRadio).setText(R.string.text_whether_reset)
            sdInflate.findViewById<AppCompatButton>(R.id.viewActionConfirm)
                .setOnClickListener {
                    viewModel.viewModelScope.launch { factoryReset() }
                }
            sdInflate.findViewById<AppCompatButton>(R.id.viewActionCancel)
                .setOnClickListener {
                    sdDialog.dismiss()
                }
        }
        // Light-frequency group. Item1 launches applyLightFrequency0 and Item2 launches
        // applyLightFrequency1.
        ly11Light.setOnClickListener {
            ly11Item.visibility = if (ly11Item.visibility != View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }

            if (ly11Item.visibility == View.VISIBLE) {
                im11Light.setImageResource(R.mipmap.arrow_on)
                ly11Item1.setOnClickListener {
                    viewModel.viewModelScope.launch { applyLightFrequency0() }
                }

                ly11Item2.setOnClickListener {
                    viewModel.viewModelScope.launch { applyLightFrequency1() }
                }
            } else {
                im11Light.setImageResource(R.mipmap.ic_down)
            }
        }
        // OSD group. Item1 launches applyOsdEnabled and Item2 launches applyOsdDisabled.
        ly12OSD.setOnClickListener {
            ly12OSDItem.visibility = if (ly12OSDItem.visibility != View.VISIBLE) {
                View.VISIBLE
            } else {
                View.GONE
            }

            if (ly12OSDItem.visibility == View.VISIBLE) {
                im12OSD.setImageResource(R.mipmap.arrow_on)
                ly12OSDItem1.setOnClickListener {
                    viewModel.viewModelScope.launch { applyOsdEnabled() }
                }

                ly12OSDItem2.setOnClickListener {
                    viewModel.viewModelScope.launch { applyOsdDisabled() }
                }
            } else {
                im12OSD.setImageResource(R.mipmap.ic_down)
            }
        }
    }

    override fun showMessage(resourceId: Int) {
        showToast(resourceId)
    }

    /**
     * t5 and t9 change only when their enabled state differs from the requested one, so repeated
     * calls with the same value do nothing. Enabled means alpha 1.0; disabled means alpha 0.5.
     */
    override fun setSdCardAvailable(isAvailable: Boolean) {
        if (isAvailable) {
            // SD卡可用，解禁并恢复正常透明度
            t5.apply {
                if (!isEnabled) {
                    this.isEnabled = true
                    alpha = 1.0f // 恢复正常透明度
                }
            }
            t9.apply {
                if (!isEnabled) {
                    this.isEnabled = true
                    alpha = 1.0f // 恢复正常透明度
                }
            }
        } else {
            // SD卡不可用，禁用并设置半透明
            t5.apply {
                if (isEnabled) {
                    this.isEnabled = false
                    alpha = 0.5f // 设置半透明效果
                }
            }
            t9.apply {
                if (isEnabled) {
                    this.isEnabled = false
                    alpha = 0.5f // 设置半透明效果
                }
            }

            // 如果对话框已显示，则关闭它. Only the format question is closed; the shared dialog may
            // be asking for a factory reset instead.
            sdDialog.let { dialog ->
                if (dialog.isShowing && sdInflate.findViewById<TextView>(R.id.viewDialogTitle).text.toString() == getString(R.string.text_format_tf)) {
                    // The comparison uses getString on the same resource the ly5 handler used for
                    // the title, so it matches in any locale.
                    dialog.dismiss()
                }
            }

            // 隐藏设置项
            if (ly999.visibility == View.VISIBLE) {
                // This is the panel ly9 toggles, so it stays hidden until ly9 is clicked again.
                ly999.visibility = View.GONE
            }
        }
    }

    override fun showResolution(resolution: String) {
        // "0" gives 1920*1080 16:9, "1" gives 1440*1080 4:3 and "2" gives 1080*1080 1:1. Any other
        // string leaves the label and the option selection unchanged.
        when (resolution) {
            "0" -> {
                v1.text = "1920*1080 16:9"
                lyc11.isSelected=true
            }
            "1" -> {
                v1.text = "1440*1080 4:3"
                lyc12.isSelected=true
            }
            "2" -> {
                v1.text = "1080*1080 1:1"
                lyc1080x1080.isSelected=true
            }
        }
    }

    /**
     * true writes value to totalText and false writes it to surplusText. The text is shown exactly
     * as given.
     */
    override fun updateSetting(isSd: Boolean, value: String) {
        if (isSd){
            totalText.text = value
        }else{
            surplusText.text = value
        }
    }

    /**
     * Each key is looked up on its own. A missing key, or a value no branch lists, leaves that row
     * as it was; for example, LoopingVideo "1MIN" matches nothing. The resolution value is read
     * but not applied here.
     */
    override fun showSettings(settings: Map<String, String>) {
        val resolution = settings["Camera.Menu.VideoRes"]
        // 处理循环视频
        val looping = settings["Camera.Menu.LoopingVideo"]
        when (looping) {
            "5MIN" -> { v2.setText(R.string.text_5min); lyc20.isSelected=true }
            "10MIN" -> { v2.setText(R.string.text_10min); lyc21.isSelected=true }
            "30MIN" -> { v2.setText(R.string.text_30min); lyc22.isSelected=true }
        }
        // 处理停车
        val parking = settings["Camera.Menu.Parking"]
        // Matching is exact and case-sensitive. Parking expects "Low", "Middle" and "High" in
        // mixed case, while "OFF" and the looping values are upper case.
        when (parking) {
            "OFF" -> { v3.setText(R.string.text_off); lyc31.isSelected=true }
            "Low" -> { v3.setText(R.string.text_low); lyc32.isSelected=true }
            "Middle" -> { v3.setText(R.string.text_mid); lyc33.isSelected=true }
            "High" -> { v3.setText(R.string.text_high); lyc34.isSelected=true }
        }
        // 处理录音
        val soundRecord = settings["Camera.Menu.SoundRecord"]
        // Only exactly "OFF" or "ON" updates the sound row. Anything else, null included, leaves
        // it unchanged.
        if (soundRecord=="OFF") {
            v4.setText(R.string.text_off)
            lyc41.isSelected=true
        }else if (soundRecord=="ON"){
            v4.setText(R.string.text_on)
            lyc42.isSelected=true
        }
        val lifeTimeTotal=settings["Camera.Menu.CardInfo.LifeTimeTotal"]
        val remainLifeTime=settings["Camera.Menu.CardInfo.RemainLifeTime"]
        // Free space comes before total, e.g. remain "12" and total "32" give "12GB/32GB". Without
        // them (no card) the label stays as it was.
        if (remainLifeTime != null && lifeTimeTotal != null) CardSpaceText.text=remainLifeTime+"GB/"+lifeTimeTotal+"GB"
        val version=settings["Camera.Menu.FWversion"]
        // Unlike the other rows, the version is assigned even when the key is absent. A missing
        // FWversion therefore sets null, which TextView shows as empty.
        dvrverText.text=version
    }

    /**
     * "0" shows 50Hz and selects lycItemC1. "1" shows 60Hz and selects lycItemC2. Any other value
     * leaves the row untouched.
     */
    override fun showLightFrequency(frequency: String) {
        if (frequency=="0"){
            v11Light.text="50Hz"
            lycItemC1.isSelected=true
        }else if(frequency=="1"){
            v11Light.text="60Hz"
            lycItemC2.isSelected=true
        }
    }

    /**
     * "0" shows off and selects ly2OSDItemC2. "1" shows on and selects lyOSDItemC1. Other values
     * change nothing.
     */
    override fun showOsd(state: String) {
        if (state=="0"){
            v12OSD.setText(R.string.text_off)
            ly2OSDItemC2.isSelected=true
        }else if(state=="1"){
            v12OSD.setText(R.string.text_on)
            lyOSDItemC1.isSelected=true
        }
    }

    /**
     * Builds a new framework AlertDialog on each call. Confirm passes the text exactly as typed,
     * empty included, to saveOsdText. The dialog closes right after launching the save and does
     * not wait for it.
     */
    fun showEnterOsdDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_enter_osd, null, false)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()

        dialog.show()

        val drawable = ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent))
        dialog.window?.setBackgroundDrawable(drawable)

        // 设置按钮点击事件
        dialogView.findViewById<AppCompatButton>(R.id.viewActionCancel).setOnClickListener {
            dialog.dismiss()
        }

        dialogView.findViewById<AppCompatButton>(R.id.viewActionConfirm).setOnClickListener {
            val enteredText = dialogView.findViewById<EditText>(R.id.viewEnterOsd).text.toString()
            viewModel.viewModelScope.launch { saveOsdText(enteredText) }
            dialog.dismiss()
        }
    }


}
