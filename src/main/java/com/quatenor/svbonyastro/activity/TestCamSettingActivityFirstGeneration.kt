/*
 * Drives a camera settings screen: it shows the device's video codec, vertical flip, mirror,
 * anti-flicker mode, firmware version and card space, and offers SD format and device reset.
 * Values flow in two directions. The view model pushes device state into putValue, and option
 * clicks call the suspending setValueSv, which changes the on-screen selection only when it
 * returns true. One confirmation dialog is shared by the format and reset actions. A Wi-Fi
 * observer closes the screen when the connection is refreshed. initPageData must run before any
 * click, because it creates the lateinit dialog fields and installs every handler.
 */
package com.quatenor.svbonyastro.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.control.TestCamSettingViewModel2
import com.drameria.common.base.BaseSupportActivity
import com.drameria.common.ex.showToastRes
import com.drameria.common.net.wifi.WifiStatusObserver
import com.drameria.resourcelibrary.R
import kotlinx.android.synthetic.main.activity_test_cam_setting_first_generation.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the view model's StatusListener, so the view model can call putValue and showMessage on
 * it after attach registers it.
 */
class TestCamSettingActivityFirstGeneration: BaseSupportActivity<TestCamSettingViewModel2>(), TestCamSettingViewModel2.StatusListener {
    override fun initPageData(bundle: Bundle?) {
        // A missing "currMode" extra falls back to "NORM_REC". For example, no extra keeps the
        // codec row visible, while "X" hides that row and its divider, so the codec cannot be
        // chosen in other modes.
        val devType = intent.getStringExtra("currMode")?: "NORM_REC"
        if(devType!="NORM_REC"){
            payloadType_ly1.visibility = View.GONE
            vi1.visibility = View.GONE
        }
        // Passes this activity as the listener together with the mode string. From here on the
        // view model can push values through putValue.
        viewModel.attach(this,devType) //attach View
        WifiStatusObserver.instance.addWifiStateListener(this, object : WifiStatusObserver.WifiStateListener {
            override fun onWifiStateChanged(isConnected: Boolean) {

            }

            // A refresh closes the screen and shows a lost-device toast. Connection-state changes
            // and updates are ignored, so only this callback ends the activity.
            override fun onWifiRefresh(connected: Boolean) {
                this@TestCamSettingActivityFirstGeneration.finish()
                this@TestCamSettingActivityFirstGeneration.showToastRes(R.string.text_lost_device)
                println("asfafaFFGSDgdsgd")
            }

            override fun onWifiUpdate(isConnected: Boolean) {
            }
        })

        // Creates the single dialog view and dialog reused by both the format and reset actions.
        // Each action rewrites the title, message and button listeners every time it opens the
        // dialog.
        sdInflate = layoutInflater.inflate(com.quatenor.ascy.R.layout.dialog_clearcache,null,false)
        sdDialog = AlertDialog.Builder(this)
            .setView(sdInflate).create()
        sdDialog.setCanceledOnTouchOutside(false)
        viewBack.setOnClickListener {
            finish()
        }
        /**
         * 视频编码选项
         */
        payloadType_ly1.setOnClickListener {
            // Each tap toggles the option list. The arrow icon then follows the new visibility,
            // and the option listeners are set only while the list is open.
            payloadType_ly111.apply { if (visibility == View.VISIBLE) visibility = View.GONE else visibility =
                View.VISIBLE }
            if(payloadType_ly111.visibility == View.VISIBLE) {
                payloadType_im1.setImageResource(com.fendavel.resourcedidi.R.mipmap.arrow_on)
                // Setting the listener again on every expand replaces the previous one, so each
                // option keeps exactly one handler.
                payloadType_ly11.setOnClickListener {
                    // viewModelScope launches on the main dispatcher, so the selection and label
                    // can be changed directly once the suspending call returns.
                    viewModel.viewModelScope.launch{
                        // Only a true result moves the selection to H264 and copies that row's
                        // label into the summary text. On false, the previous selection stays on
                        // screen.
                        if(viewModel.setValueSv("ENC_PAYLOAD_TYPE","H264")) {
                            payloadType_lyc11.isSelected = true
                            payloadType_lyc12.isSelected = false
                            payloadType_v1.setText(payloadType_lyt11.text)
                        }
                    }
                }
                payloadType_ly12.setOnClickListener {
                    viewModel.viewModelScope.launch{
                        if(viewModel.setValueSv("ENC_PAYLOAD_TYPE","H265")){
                            payloadType_lyc11.isSelected = false
                            payloadType_lyc12.isSelected = true
                            payloadType_v1.setText(payloadType_lyt12.text)
                        }
                    }
                }
            }
            else{
                payloadType_im1.setImageResource(com.fendavel.resourcedidi.R.mipmap.ic_down)
            }
        }
        /**
         * 垂直翻转
         */
        flipVertical_ly2.setOnClickListener {
            flipVertical_ly222.apply { if (visibility == View.VISIBLE) visibility = View.GONE else visibility =
                View.VISIBLE }
            if(flipVertical_ly222.visibility == View.VISIBLE) {
                flipVertical_im2.setImageResource(com.fendavel.resourcedidi.R.mipmap.arrow_on)
                // Vertical flip uses the device key "FLIP". The first row sends "OFF" and the
                // second sends "ON", matching the values putValue recognises.
                flipVertical_ly20.setOnClickListener {
                    viewModel.viewModelScope.launch{
                        if(viewModel.setValueSv("FLIP","OFF")) {
                            flipVertical_lyc20.isSelected = true
                            flipVertical_lyc21.isSelected = false
                            flipVertical_v2.setText(flipVertical_lyt20.text)
                        }
                    }
                }
                flipVertical_ly21.setOnClickListener {
                    viewModel.viewModelScope.launch{
                        if(viewModel.setValueSv("FLIP","ON")){
                            flipVertical_lyc20.isSelected = false
                            flipVertical_lyc21.isSelected = true
                            flipVertical_v2.setText(flipVertical_lyt21.text)
                        }
                    }
                }
            }
            else{
                flipVertical_im2.setImageResource(com.fendavel.resourcedidi.R.mipmap.ic_down)
            }
        }
        /**
         * 水平翻转
         */
        flipHorizontal_ly2.setOnClickListener {
            flipHorizontal_ly222.apply { if (visibility == View.VISIBLE) visibility = View.GONE else visibility =
                View.VISIBLE }
            if(flipHorizontal_ly222.visibility == View.VISIBLE) {
                flipHorizontal_im2.setImageResource(com.fendavel.resourcedidi.R.mipmap.arrow_on)
                // Horizontal flip is sent as the "MIRROR" key and uses the same OFF/ON pairing and
                // success check as vertical flip.
                flipHorizontal_ly20.setOnClickListener {
                    viewModel.viewModelScope.launch{
                        if(viewModel.setValueSv("MIRROR","OFF")) {
                            flipHorizontal_lyc20.isSelected = true
                            flipHorizontal_lyc21.isSelected = false
                            flipHorizontal_v2.setText(flipHorizontal_lyt20.text)
                        }
                    }
                }
                flipHorizontal_ly21.setOnClickListener {
                    viewModel.viewModelScope.launch{
                        if(viewModel.setValueSv("MIRROR","ON")){
                            flipHorizontal_lyc20.isSelected = false
                            flipHorizontal_lyc21.isSelected = true
                            flipHorizontal_v2.setText(flipHorizontal_lyt21.text)
                        }
                    }
                }
            }
            else{
                flipHorizontal_im2.setImageResource(com.fendavel.resourcedidi.R.mipmap.ic_down)
            }
        }
        /**
         * 格式化
         */
        t5.setOnClickListener {
            // The dialog is shown before its texts and buttons are filled in. The same inflated
            // view is then reconfigured for the format prompt.
            sdDialog.show()
            // A transparent window background lets the custom dialog layout supply its own frame.
            val colorDrawable = ColorDrawable(ContextCompat.getColor(this@TestCamSettingActivityFirstGeneration,android.R.color.transparent))
            sdDialog.window?.setBackgroundDrawable(colorDrawable)
            sdInflate.findViewById<TextView>(com.quatenor.ascy.R.id.viewDialogTitle).setText(R.string.text_format_tf)
            sdInflate.findViewById<TextView>(com.quatenor.ascy.R.id.viewListRadio).setText(R.string.text_whether_format_tf)
            // Replaces any confirm handler left by the reset prompt, because both actions share
            // these buttons.
            sdInflate.findViewById<AppCompatButton>(com.quatenor.ascy.R.id.viewActionConfirm).setOnClickListener {
                viewModel.viewModelScope.launch{
                    // The dialog is dismissed before formatSd is called, so it closes whatever the
                    // format's outcome. No toast is shown here for success or failure.
                    sdDialog.dismiss()
                    viewModel.formatSd()
                }
            }
            sdInflate.findViewById<AppCompatButton>(com.quatenor.ascy.R.id.viewActionCancel).setOnClickListener {
                sdDialog.dismiss()
            }
        }
        /**
         * 重置
         */
        t10.setOnClickListener {
            sdDialog.show()
            val colorDrawable = ColorDrawable(ContextCompat.getColor(this@TestCamSettingActivityFirstGeneration,android.R.color.transparent))
            sdDialog.window?.setBackgroundDrawable(colorDrawable)
            sdInflate.findViewById<TextView>(com.quatenor.ascy.R.id.viewDialogTitle).setText(R.string.text_per_reset)
            sdInflate.findViewById<TextView>(com.quatenor.ascy.R.id.viewListRadio).setText(R.string.text_whether_reset)
            // The confirm button now triggers a device reset. A success toast or a failure toast
            // is shown depending on the Boolean from resetDevice, and the dialog is dismissed in
            // both cases.
            sdInflate.findViewById<AppCompatButton>(com.quatenor.ascy.R.id.viewActionConfirm).setOnClickListener {
                viewModel.viewModelScope.launch{
                    if(viewModel.resetDevice()){
                        withContext(Dispatchers.Main){
                            this@TestCamSettingActivityFirstGeneration.showToastRes(R.string.text_rest_success)
                        }
                        sdDialog.dismiss()
                    }else{
                        this@TestCamSettingActivityFirstGeneration.showToastRes(R.string.text_fail)
                        sdDialog.dismiss()
                    }
                }
            }
            sdInflate.findViewById<AppCompatButton>(com.quatenor.ascy.R.id.viewActionCancel).setOnClickListener {
                sdDialog.dismiss()
            }
        }
        /**
         * 防频闪
         */
        t11Light.setOnClickListener {
            ly11Item.apply { if (visibility == View.VISIBLE) visibility = View.GONE else visibility =
                View.VISIBLE }
            if(ly11Item.visibility == View.VISIBLE) {
                im11Light.setImageResource(com.fendavel.resourcedidi.R.mipmap.arrow_on)
                // The anti-flicker options map to "NONE", "50" and "60". Each successful call
                // selects exactly one of the three check views and copies that row's label into
                // the summary.
                ly11Item0.setOnClickListener {
                    viewModel.viewModelScope.launch{
                        if(viewModel.setValueSv("ANTIFLICKER", "NONE")){
                            lycItemC0.isSelected = true
                            lycItemC1.isSelected = false
                            lycItemC2.isSelected = false

                            v11Light.setText(lyt11ItemText0.text)
                        }
                    }
                }
                ly11Item1.setOnClickListener {
                    viewModel.viewModelScope.launch{
                        if(viewModel.setValueSv("ANTIFLICKER","50")){
                            lycItemC0.isSelected = false
                            lycItemC1.isSelected = true
                            lycItemC2.isSelected = false

                            v11Light.setText(lyt11ItemText1.text)
                        }
                    }
                }
                ly11Item2.setOnClickListener {
                    viewModel.viewModelScope.launch{
                        if(viewModel.setValueSv("ANTIFLICKER","60")){
                            lycItemC0.isSelected = false
                            lycItemC1.isSelected = false
                            lycItemC2.isSelected = true
                            v11Light.setText(lyt11ItemText2.text)
                        }
                    }
                }
            }
            else{
                im11Light.setImageResource(com.fendavel.resourcedidi.R.mipmap.ic_down)
            }
        }
    }
    override fun getLayoutId(): Int {
        // Adding the keep-screen-on flag here has a side effect: whenever the layout id is
        // requested, the display stays awake while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return com.quatenor.ascy.R.layout.activity_test_cam_setting_first_generation
    }

    /**
     * Applies a single named value pushed by the view model. Names not listed below are ignored,
     * and a recognised name with an unrecognised value changes nothing except where noted.
     */
    override fun putValue(name: String, value: String) {
        when(name){
            "Version"->{
                dvrverText.setText(value)
            }

            "CardSpace"->{
                // The card space string is shown as received, with no parsing or unit conversion.
                v5.setText(value)//可用容量SV
            }
            "FLIP"->{
                // Only "OFF" and "ON" are handled. The label comes from the on/off string
                // resources rather than from the option row text.
                if(value=="OFF"){
                    flipVertical_lyc20.isSelected = true
                    flipVertical_lyc21.isSelected = false
                    flipVertical_v2.setText(getText(R.string.text_off))
                }else if(value=="ON"){
                    flipVertical_lyc20.isSelected = false
                    flipVertical_lyc21.isSelected = true
                    flipVertical_v2.setText(getText(R.string.text_on))
                }
            }
            "MIRROR"->{
                if(value=="OFF"){
                    flipHorizontal_lyc20.isSelected = true
                    flipHorizontal_lyc21.isSelected = false
                    flipHorizontal_v2.setText(getText(R.string.text_off))
                }else if(value == "ON"){
                    flipHorizontal_lyc20.isSelected = false
                    flipHorizontal_lyc21.isSelected = true
                    flipHorizontal_v2.setText(getText(R.string.text_on))
                }
            }
            "ANTIFLICKER"->{
                // "NONE" shows the off string, while "50" and "60" show fixed "50Hz" and "60Hz"
                // labels. Any other value leaves the selection and label unchanged.
                when(value){
                    "NONE"->{
                        lycItemC0.isSelected = true
                        lycItemC1.isSelected = false
                        lycItemC2.isSelected = false
                        v11Light.setText(getText(R.string.text_off))
                    }
                    "50"->{
                        lycItemC0.isSelected = false
                        lycItemC1.isSelected = true
                        lycItemC2.isSelected = false

                        v11Light.setText("50Hz")
                    }
                    "60"->{
                        lycItemC0.isSelected = false
                        lycItemC1.isSelected = false
                        lycItemC2.isSelected = true
                        v11Light.setText("60Hz")
                    }
                }

            }
            "ENC_PAYLOAD_TYPE"->{
                // The summary text is set before the value is checked, so any codec string is
                // displayed. Only "H264" and "H265" change which option is selected.
                payloadType_v1.setText(value)
                if(value == "H264"){
                    payloadType_lyc11.isSelected = true
                    payloadType_lyc12.isSelected = false
                }else if(value=="H265"){
                    payloadType_lyc11.isSelected = false
                    payloadType_lyc12.isSelected = true
                }
            }

        }
    }

    /**
     * Receives a string resource id from the view model and shows it as a toast.
     */
    override fun showMessage(msg: Int) {
        showToastRes(msg)
    }


    /**
     * Inflated dialog view whose title, message and buttons are looked up again each time a prompt
     * is shown. It is assigned in initPageData, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sdInflate: View
    /**
     * Shared confirmation dialog, created once in initPageData and set not to cancel on outside
     * touches. The format and reset prompts take turns using it.
     */
    lateinit var sdDialog:AlertDialog

}
