/*
 * Runs the camera control screen. It attaches the live player to a container, turns taps on the
 * mode, plan, binning, grid, zoom and brightness controls into ControlViewModel calls, and applies
 * the values that the view model sends back through the ControlListener overrides. The shutter
 * button's tag holds the mipmap id it currently shows, and the mode buttons and recording
 * callbacks compare that tag with shutter_record_stop to tell whether a video is being recorded.
 * Views are looked up through findCachedView, which remembers each found view by id.
 * setControlsLocked and updateAutoControls dim and disable controls while a recording, a plan or
 * auto mode runs. applyOrientation swaps constraint sets between portrait and landscape, then
 * reruns updateRecordingLayout and onPreviewSizeChanged so that visibility and the preview ratio
 * survive the swap.
 */
package com.quatenor.svbonyastro.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewModelScope

import com.drameria.common.base.BaseSupportActivity
import com.drameria.common.ex.onThrottledClick
import com.drameria.common.ex.showToastRes
import com.drameria.common.net.wifi.WifiStatusObserver
import com.drameria.widget.PressImageView
import com.drameria.widget.RecStatusTextView
import com.renvofen.device_case_app.R
import com.quatenor.svbonyastro.app.AppContext
import com.quatenor.svbonyastro.myWidget.MySeekBar
import com.quatenor.svbonyastro.widget.ZoomTranslateDoubleTapController

import app.camera.CaptureAction
import app.camera.ShutterResult
import app.control.ControlViewModel
import event.MessageEvent
import app.util.formatMinSec
import app.util.LogUtil.logDebug

import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ControlViewModel.ControlListener, whose overrides below receive device state from the
 * view model, and ZoomTranslateDoubleTapController.ZoomListener, which is handed to the zoomTap
 * view in initPageData.
 */
class ControlActivity : BaseSupportActivity<ControlViewModel>(), ControlViewModel.ControlListener, ZoomTranslateDoubleTapController.ZoomListener {
    lateinit var zoomTranslateDoubleTapController: ZoomTranslateDoubleTapController
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    /**
     * Loaded from R.anim.battery_animation in initListener. startBatteryAnimation reads it, so
     * that call must come after initListener or the lateinit access throws.
     */
    private lateinit var animation: Animation
    /**
     * Written by progressToExposure with each value it returns.
     */
    var exposure: Int = 0

    /**
     * Last nonzero preview size from onPreviewSizeChanged. applyOrientation reads it to reapply
     * the preview ratio after it swaps constraint sets.
     */
    var previewWidth = 0
    var previewHeight = 0
    /**
     * Slider progress at the start of a brightness drag. It is restored if the device refuses the
     * new value.
     */
    var storedValue = 0

    /**
     * Last brightness progress that was sent or restored. It starts at -1, which no progress in
     * 0..100 equals, so the first release always sends its value.
     */
    var lastValue = -1


    override fun getLayoutId(): Int {
        // Keeps the display awake while this window is visible. The flag is added again each time
        // getLayoutId is called.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return R.layout.activity_control_portrait_screen
    }


    override fun initPageData(bundle: Bundle?) {
        // Passes this activity, which is a ControlListener, to the view model before the player
        // container is attached.
        viewModel.initEvent(this)
        val container = findCachedView(R.id.viewPlayerContainer) as FrameLayout
        viewModel.attachPlayer(container)
        // No endless battery-icon cycle (msg 2): it overwrote the level that updateBattery shows.
        val filter = IntentFilter().apply {
            // The screen on and off broadcasts go to screenOffReceiver, which onDestroy
            // unregisters.
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
        }
        registerReceiver(screenOffReceiver, filter)
        // stopCount and startCount are only counted up. isFirstStart is captured by the observer
        // below and lives as long as that observer does.
        var stopCount = 0
        var isFirstStart = true
        var startCount = 0
        // ProcessLifecycleOwner follows the app as a whole, so onStart and onStop fire when the
        // whole app comes back from or goes to the background, not for this activity alone.
        settingsRefreshObserver = object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // The first onStart is skipped, whether the registry replays it when the observer
                // is added or it arrives as this screen first starts. Later calls mean the app
                // came back from the background, and they re-read the settings through
                // refreshSettings.
                if (isFirstStart) {
                    isFirstStart = false
                    return
                }
                startCount++
                refreshSettings()
            }

            override fun onStop(owner: LifecycleOwner) {
                stopCount++
            }
        }
        // onDestroy removes both observers. Without that, the process-wide lifecycle would keep
        // this activity reachable after it is destroyed.
        ProcessLifecycleOwner.get().lifecycle.addObserver(settingsRefreshObserver)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleStateObserver)
        // Only onWifiRefresh acts. Whatever its argument is, it closes the screen and shows the
        // lost-device toast.
        WifiStatusObserver.instance.addWifiStateListener(this, object : WifiStatusObserver.WifiStateListener {
            override fun onWifiStateChanged(connected: Boolean) {

            }
            override fun onWifiRefresh(isDeviceWifiConnected: Boolean) {
                finish()
                showToastRes(this@ControlActivity, R.string.lost_device)
            }

            override fun onWifiUpdate(isDeviceWifiConnected: Boolean) {

            }
        })

        // The zoom view receives this activity, which implements
        // ZoomTranslateDoubleTapController.ZoomListener.
        zoomTranslateDoubleTapController = findCachedView(R.id.zoomTap) as ZoomTranslateDoubleTapController
        zoomTranslateDoubleTapController.setOnClickListenerEvent(this)

        (findCachedView(R.id.fullBut) as ImageView).setOnClickListener {
            // setLandscape only requests an orientation. The layout change comes in
            // onConfigurationChanged, which calls applyOrientation.
            setLandscape(true)
        }
        (findCachedView(R.id.viewControlBackLand) as ImageView).setOnClickListener {
            setLandscape(false)
        }
        (findCachedView(R.id.zoomFull) as TextView).isSelected = true
        (findCachedView(R.id.zoom1x) as TextView).setOnClickListener {
            // A View keeps only one click listener, so whichever is set last runs: this toggle or
            // the applyZoom(2f) listener in initListener.
            val zoom1x = findCachedView(R.id.zoom1x) as TextView
            zoom1x.isSelected = !zoom1x.isSelected
        }
        // Captured once here. onPreviewSizeChanged reduces these pixel sizes to a ratio.
        val (width, height) = getScreenSize(this)
        screenWidth = width
        screenHeight = height
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initListener() {
        (findCachedView(R.id.textPlan) as ImageView).setOnClickListener {
            val parPlan = findCachedView(R.id.parPlanLy) as RadioGroup
            // Opens or closes the plan panel. Closing it also closes its count and time lists, and
            // opening it closes the bin and grid panels, so only one panel shows at a time.
            parPlan.visibility = if (parPlan.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (parPlan.visibility != View.VISIBLE) {
                findCachedView(R.id.playPNumberLy)!!.visibility = View.GONE
                findCachedView(R.id.playTimeLy)!!.visibility = View.GONE
            } else {
                findCachedView(R.id.parBinLy)!!.visibility = View.GONE
                findCachedView(R.id.GridLy)!!.visibility = View.GONE
            }

        }
        (findCachedView(R.id.textBin) as TextView).setOnClickListener {
            // Opening the bin panel closes the plan, count, time and grid panels. Closing it
            // changes nothing else.
            val parBin = findCachedView(R.id.parBinLy) as RadioGroup
            parBin.visibility = if (parBin.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (parBin.visibility == View.VISIBLE) {
                findCachedView(R.id.playPNumberLy)!!.visibility = View.GONE
                findCachedView(R.id.playTimeLy)!!.visibility = View.GONE
                findCachedView(R.id.parPlanLy)!!.visibility = View.GONE
                findCachedView(R.id.GridLy)!!.visibility = View.GONE
            }
        }
        (findCachedView(R.id.textGridding) as ImageView).setOnClickListener {
            // Works like the bin panel: opening the grid panel closes the other four.
            val grid = findCachedView(R.id.GridLy) as RadioGroup
            grid.visibility = if (grid.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (grid.visibility == View.VISIBLE) {
                findCachedView(R.id.playPNumberLy)!!.visibility = View.GONE
                findCachedView(R.id.playTimeLy)!!.visibility = View.GONE
                findCachedView(R.id.parPlanLy)!!.visibility = View.GONE
                findCachedView(R.id.parBinLy)!!.visibility = View.GONE
            }
        }
        (findCachedView(R.id.butLight) as ImageView).setOnClickListener {
            // hdrLy toggles on its own here. onMessageEvent and updateRecordingLayout also hide or
            // show it.
            val ly = findCachedView(R.id.hdrLy) as LinearLayout
            ly.visibility = if (ly.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        (findCachedView(R.id.GridSudoku) as RadioButton).setOnClickListener { updateGridSelection(R.id.GridSudoku) }
        (findCachedView(R.id.GridSight) as RadioButton).setOnClickListener { updateGridSelection(R.id.GridSight) }
        (findCachedView(R.id.GridOff) as RadioButton).setOnClickListener { updateGridSelection(R.id.GridOff) }
        (findCachedView(R.id.viewControlSett) as PressImageView).setOnClickListener {
            viewModel.goToDeviceSetting()
        }
        (findCachedView(R.id.viewControlBack) as ImageView).setOnClickListener {
            finish()
        }
        (findCachedView(R.id.viewCamFile) as PressImageView).setOnClickListener {
            viewModel.goToDeviceAlbum()
        }

        (findCachedView(R.id.micSwitch) as ImageView).setOnClickListener {
            // The button's selected state is the mic state. Each tap flips it and sends the new
            // value, and onMicChanged sets it when the view model reports a change.
            val view = (it as ImageView)
            view.isSelected = !view.isSelected
            viewModel.setMicState(view.isSelected)
        }

        (findCachedView(R.id.rbVideo) as ImageView).isSelected = true
        (findCachedView(R.id.viewAction) as PressImageView).setImageResource(R.mipmap.shutter_record)
        (findCachedView(R.id.viewAction) as PressImageView).tag = R.mipmap.shutter_record
        // The screen starts in video mode with the record icon. The tag marks the shutter's state:
        // the mode buttons, onRecordingChanged and updateRecordingLayout compare it with
        // shutter_record_stop. viewAction matches none of the three ids that updateModeSelection
        // checks, so this call changes no selection.
        updateModeSelection(R.id.viewAction)



        (findCachedView(R.id.rbPreview) as ImageView).setOnClickListener {

            // A stop icon on the shutter means a recording is running, so the mode switch is
            // refused with a toast.
            if ((findCachedView(R.id.viewAction) as PressImageView).tag == R.mipmap.shutter_record_stop) {
                showToastRes(this@ControlActivity, R.string.text_pls_stopvideo)
                return@setOnClickListener
            }
            (findCachedView(R.id.viewAction) as PressImageView).setImageResource(R.mipmap.shutter_capture)
            (findCachedView(R.id.viewAction) as PressImageView).tag = R.mipmap.shutter_capture
            // In these setMode calls, preview is 1, video is 2 and plan is 3. Preview and plan
            // both use the capture icon, and video uses the record icon.
            viewModel.setMode(1)
            updateModeSelection(R.id.rbPreview)
        }

        (findCachedView(R.id.rbPlan) as ImageView).setOnClickListener {
            if ((findCachedView(R.id.viewAction) as PressImageView).tag == R.mipmap.shutter_record_stop) {
                showToastRes(this@ControlActivity, R.string.text_pls_stopvideo)
                return@setOnClickListener
            }
            (findCachedView(R.id.viewAction) as PressImageView).setImageResource(R.mipmap.shutter_capture)
            (findCachedView(R.id.viewAction) as PressImageView).tag = R.mipmap.shutter_capture
            viewModel.setMode(3)
            updateModeSelection(R.id.rbPlan)
        }

        (findCachedView(R.id.rbVideo) as ImageView).setOnClickListener {

            if ((findCachedView(R.id.viewAction) as PressImageView).tag == R.mipmap.shutter_record_stop) {
                showToastRes(this@ControlActivity, R.string.text_pls_stopvideo)
                return@setOnClickListener
            }

            (findCachedView(R.id.viewAction) as PressImageView).setImageResource(R.mipmap.shutter_record)
            (findCachedView(R.id.viewAction) as PressImageView).tag = R.mipmap.shutter_record
            viewModel.setMode(2)
            updateModeSelection(R.id.rbVideo)
        }
        (findCachedView(R.id.viewAction) as PressImageView).setOnClickListener {
            // Each tap builds a new ShutterActionRunner and passes it to onThrottledClick from the
            // common library.
            it.onThrottledClick(
                ShutterActionRunner(
                    activity = this@ControlActivity,
                )
            )
        }

        (findCachedView(R.id.autoSwitch) as Switch).setOnClickListener {
            // autoSwitchSync runs in the view model's coroutine scope, so it outlives this click
            // handler but is cancelled when the view model is cleared.
            viewModel.viewModelScope.launch {
                autoSwitchSync()
            }
        }

        // Charging animation used by updateBattery: four frames of 250 ms each, so one full cycle
        // takes a second.
        batteryFullFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_0), 250)
        batteryFullFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_1), 250)
        batteryFullFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_2), 250)
        batteryFullFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_3), 250)

        // The high, mid and low sets drop the leading frames in turn, leaving three, two and one
        // frame of 200 ms.
        batteryHighFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_1), 200)
        batteryHighFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_2), 200)
        batteryHighFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_3), 200)

        batteryMidFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_2), 200)
        batteryMidFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_3), 200)

        batteryLowFrames.addFrame(resources.getDrawable(R.mipmap.ic_battery_state_3), 200)
        // startBatteryAnimation replays this animation on each icon change.
        animation = AnimationUtils.loadAnimation(this, R.anim.battery_animation)

        (findCachedView(R.id.SeekBarLuminance) as MySeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Nothing is sent while the user drags. Only onStopTrackingTouch talks to the device.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // splitTrack is turned off during the drag and back on at release, which changes
                // how the track is drawn around the thumb.
                seekBar!!.splitTrack = false
                storedValue = seekBar.progress
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar!!.splitTrack = true
                // Setting max clamps progress, so the value read below is always in 0..100.
                seekBar.max = 100
                // A release at the value last sent or restored sends nothing. For example, a drag
                // from 40 to 60 that the device refuses puts both progress and lastValue back to
                // 40, and a following release at 40 then sends nothing.
                if (seekBar.progress != lastValue) {
                    // A refused value puts the slider back where the drag began.
                    viewModel.viewModelScope.launch {
                        if (!viewModel.setParValue("brightness", seekBar.progress.toString())) {
                            seekBar.progress = storedValue
                            lastValue = storedValue
                        }
                    }
                }

                // The launched call may finish before or after this line. Either way, lastValue
                // ends equal to the slider's shown position, because a refusal sets both back to
                // storedValue.
                lastValue = seekBar.progress
            }
        })

        (findCachedView(R.id.playTime) as RadioButton).setOnClickListener {

            // The time and count lists share the space below the plan panel, so opening one closes
            // the other.
            val playPNumberLy = findCachedView(R.id.playPNumberLy) as RadioGroup
            if (playPNumberLy.visibility == View.VISIBLE) playPNumberLy.visibility = View.GONE
            val ly = findCachedView(R.id.playTimeLy) as RadioGroup
            ly.visibility = if (ly.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        (findCachedView(R.id.playPNumber) as RadioButton).setOnClickListener {
            val playTime = findCachedView(R.id.playTimeLy) as RadioGroup
            if (playTime.visibility == View.VISIBLE) playTime.visibility = View.GONE
            val ly = findCachedView(R.id.playPNumberLy) as RadioGroup
            ly.visibility = if (ly.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        (findCachedView(R.id.playPNumberLy) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            applyPlanNumber(checkedId)

        }
        (findCachedView(R.id.playTimeLy) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            applyPlanTime(checkedId)
        }
        (findCachedView(R.id.parBinLy) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            applyBinMode(checkedId)
        }

        (findCachedView(R.id.zoomFull) as TextView).setOnClickListener {
            // The zoom labels map to scales: zoomFull is 1, zoom1x is 2, zoom2x is 3 and zoom3x is
            // 4.
            applyZoom(1f)
        }
        (findCachedView(R.id.zoom1x) as TextView).setOnClickListener {
            applyZoom(2f)
        }
        (findCachedView(R.id.zoom2x) as TextView).setOnClickListener {
            applyZoom(3f)
        }
        (findCachedView(R.id.zoom3x) as TextView).setOnClickListener {
            applyZoom(4f)
        }
    }

    /**
     * Maps view ids to the views found by findCachedView. Entries stay in the map, even if a view
     * is replaced, until clearViewCache empties it.
     */
    private var viewCache = mutableMapOf<Int, View>()

    override fun clearViewCache() {
        viewCache.clear()
    }
    /**
     * On a miss this calls findViewById and stores only a non-null result, so an id missing from
     * the layout is searched for again on every call.
     */
    override fun findCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }
    override fun needsEventBus(): Boolean = true



    /**
     * Requests four values from the view model; onSettingChanged has a branch for each of these
     * names. It also runs each time the app comes back to the foreground.
     */
    override fun refreshSettings() {
        viewModel.getParValue("isp_auto")
        viewModel.getParValue("snap_cnt")
        viewModel.getParValue("snap_mode")
        viewModel.getParValue("brightness")
    }
    override fun openSettings() {
        startActivity(Intent(this, TestCamSettingActivity::class.java))
    }

    override fun openSkipActivity() {
        val intent = Intent(this, SkipActivity2::class.java)
        intent.putExtra(SkipActivity2.START_TYPE_KEY, SkipActivity2.START_TYPE_CAMERA_ALBUM)
        startActivity(intent)
    }

    override fun showMessage(resId: Int) {
        showToastRes(this, resId)
    }


    /**
     * Ids not listed send nothing. Each listed id is sent with its count string; plannumber100,
     * for example, sends "100".
     */
    fun applyPlanNumber(@IdRes checkedId:Int,){

        when (checkedId) {
            R.id.plannumber50 -> viewModel.setPlanCntVal(checkedId,"50")
            R.id.plannumber100 -> viewModel.setPlanCntVal(checkedId,"100")
            R.id.plannumber200 -> viewModel.setPlanCntVal(checkedId,"200")
        }
    }


    /**
     * Ids not listed send nothing. plantime5s, for example, sends "5".
     */
    fun applyPlanTime(@IdRes checkedId:Int,){

        when (checkedId) {
            R.id.plantime1s -> viewModel.setPlanTimeValue(checkedId,"1")
            R.id.plantime3s -> viewModel.setPlanTimeValue(checkedId,"3")
            R.id.plantime5s -> viewModel.setPlanTimeValue(checkedId,"5")
            R.id.plantime10s -> viewModel.setPlanTimeValue(checkedId,"10")
        }
    }
    /**
     * BINon sends "1", while BIN1 and BINoff both send "0". onSettingChanged maps sns_binning
     * reports of 1 and 0 to BINon and BINoff, so a report never selects BIN1.
     */
    fun applyBinMode(checkedId:Int){
        when (checkedId) {
            R.id.BINon -> viewModel.setBIN(checkedId,"1")
            R.id.BIN1 -> viewModel.setBIN(checkedId,"0")
            R.id.BINoff -> viewModel.setBIN(checkedId,"0")
        }

    }
    /**
     * For a scale of 1, 2, 3 or 4, exactly one label ends up selected. Any other scale clears all
     * four labels, but the zoom view still receives it.
     */
    fun applyZoom(scale: Float) {
        (findCachedView(R.id.zoomFull) as TextView).isSelected = (scale == 1f)
        (findCachedView(R.id.zoom1x) as TextView).isSelected = (scale == 2f)
        (findCachedView(R.id.zoom2x) as TextView).isSelected = (scale == 3f)
        (findCachedView(R.id.zoom3x) as TextView).isSelected = (scale == 4f)
        (findCachedView(R.id.zoomTap) as ZoomTranslateDoubleTapController).setZoomLevel(scale)
    }

    /**
     * Current ids for the bin, plan count and plan time choices. The selection methods read them
     * when they run with syncToDevice false.
     */
    var selectedBinId = R.id.BINoff
    var selectedPlanCount = R.id.plannumber50
    var selectedPlanTime = R.id.plantime1s

    /**
     * Only saveBrightness writes to this map, under the key "brightness".
     */
    var settingsCache = HashMap<String, Int>()

    fun setLandscape(
        isLandscape: Boolean
    ) {
        // The sensor variants let the screen follow the device's rotation between the two
        // landscape directions, or between the two portrait directions.
        requestedOrientation = if (isLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE //横向
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT //纵向

        }

    }
    /**
     * Message 2 reschedules itself, repeating startBatteryAnimation every 6000 ms; nothing sends it
     * now, so the battery icon follows the polled level alone.
     */
    @SuppressLint("HandlerLeak")
    val uiHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                2 -> {
                    startBatteryAnimation()
                    sendEmptyMessageDelayed(2, 6000)
                }
                else -> {}
            }
        }
    }

    /**
     * Frame sets filled in initListener. Only batteryFullFrames is ever started, by updateBattery
     * while the device is charging.
     */
    val batteryFullFrames = AnimationDrawable()
    val batteryHighFrames = AnimationDrawable()
    val batteryMidFrames = AnimationDrawable()
    val batteryLowFrames = AnimationDrawable()



    /**
     * While charging, the view shows the frame animation, which is started only if it is not
     * already running, so repeated reports do not restart it. Otherwise the animation is stopped;
     * a level of 1 gets its own icon, and any other level is passed to battery_level_sel through
     * setImageLevel.
     */
    override fun updateBattery(level: Int, isCharging: Boolean) {
        println("dgsfhdjsgfhs  level=" + level)
        if (isCharging) {
            (findCachedView(R.id.viewControlBattery) as ImageView).setImageDrawable(null)
            (findCachedView(R.id.viewControlBattery) as ImageView).setImageDrawable(batteryFullFrames)
            if (!batteryFullFrames.isRunning) {
                batteryFullFrames.start()
            }
        } else {
            if (batteryFullFrames.isRunning) {
                batteryFullFrames.stop()
            }
            if (level == 1) {
                (findCachedView(R.id.viewControlBattery) as ImageView).setImageDrawable(null)
                (findCachedView(R.id.viewControlBattery) as ImageView).setImageDrawable(resources.getDrawable(
                    R.mipmap.ic_battery_state_0_r
                ))
                return
            } else {
                (findCachedView(R.id.viewControlBattery) as ImageView).setImageDrawable(null)
                (findCachedView(R.id.viewControlBattery) as ImageView).setImageDrawable(resources.getDrawable(
                    R.drawable.battery_level_sel
                ))
                (findCachedView(R.id.viewControlBattery) as ImageView).setImageLevel(level)
            }
        }
    }



    /**
     * Showing the SD icon also resets it to full alpha.
     */
    override fun setSdVisible(visible: Boolean) {
        findCachedView(R.id.viewControlSD)!!.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible){
            findCachedView(R.id.viewControlSD)!!.alpha = fullAlpha
        }
    }

    fun setMode(mode: Int) {
    }
    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
        println("akjhkahdjkaakdlakdla 返回")
    }

    /**
     * Alpha for views that are not dimmed. setControlsLocked and updateAutoControls dim views to
     * 0.5.
     */
    val fullAlpha = 1f

    /**
     * Debounce flag for onMessageEvent. It is cleared when the landscape panels toggle and set
     * again 200 ms later, so events that arrive in between are ignored.
     */
    var layoutReady = true

    /**
     * Only code 5 is handled. With the control active, portrait only closes hdrLy. Landscape
     * toggles lly1 and makes hdrLy, zoomLy and the three mode buttons follow it; the mode buttons
     * always follow here, because a landscape screen is not portrait. With the control inactive,
     * only zoomLy toggles, and only outside portrait.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<String>) {
        logDebug("1123444 onMessageEvent  event=" + event)
        if (event.code == 5) {
            if (viewModel.isControlActive()) {
                if (!isLandscape(this)) {
                    val hdrLy = findCachedView(R.id.hdrLy) as LinearLayout
                    if (hdrLy.visibility == View.VISIBLE) {
                        hdrLy.visibility = View.GONE
                    }
                    return
                }
                if (layoutReady){
                    layoutReady = false
                    val ly = findCachedView(R.id.lly1) as LinearLayout
                    ly.visibility = if (ly.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    (findCachedView(R.id.hdrLy) as LinearLayout).visibility =              if (ly.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    (findCachedView(R.id.zoomLy) as LinearLayout).visibility =              if (ly.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    if (!isPortrait()) {
                        (findCachedView(R.id.rbVideo) as ImageView).visibility =              if (ly.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                        (findCachedView(R.id.rbPreview) as ImageView).visibility =              if (ly.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                        (findCachedView(R.id.rbPlan) as ImageView).visibility =              if (ly.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                    }
                    // Handler() without a looper uses the current thread's looper, and
                    // ThreadMode.MAIN makes that the main thread.
                    Handler().postDelayed({
                        layoutReady = true
                    }, 200)
                }
            } else if (!isPortrait()) {
                val zoomLy = findCachedView(R.id.zoomLy) as LinearLayout
                zoomLy.visibility = if (zoomLy.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Android N (API 24) replaced the single configuration locale with a locale list. Both
        // branches read the first system language.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Resources.getSystem().configuration.locales.get(0).language
        } else {
            Resources.getSystem().configuration.locale.language
        }
        // AppContext.appName holds the system language seen at the last resume, and the screen
        // closes if the language has changed since then. onDestroy resets it to the empty string,
        // which this check skips, so the first resume of a new instance only records the language.
        if (language !=AppContext.appName){
            if (AppContext.appName !="")
            finish()
        }

        println("siughduiastgf7asuy =="+language +" =="+AppContext.appName)
        AppContext.appName = language

    }
    /**
     * Failed results are ignored. Of the actions, only video start and video stop change the
     * screen, through onRecordingChanged.
     */
    override fun onShutterResult(result: ShutterResult) {
        if (!result.success) {
            return
        }
        println("====onShutterCallback:" + result.action)
        when (result.action) {
            CaptureAction.ActionVideoStart -> onRecordingChanged(true)
            CaptureAction.ActionVideoStop -> onRecordingChanged(false)
            else -> {}
        }
    }


    /**
     * Only seconds reaches the screen, as the text that formatMinSec returns.
     */
    override fun onRecordTick(seconds: Int, totalFrames: Int) {
        (findCachedView(R.id.recTime) as RecStatusTextView).text = formatMinSec(seconds)
    }

    /**
     * Starting a recording locks the controls, shows the timer, and sets the stop icon and video
     * mode. Stopping restores the record icon only if the mode is still 2. The alpha writes at the
     * end run after setControlsLocked and undo its 0.5 dimming, so the shutter, mode, settings and
     * album views stay disabled but are drawn at full alpha.
     */
    override fun onRecordingChanged(isRecording: Boolean) {
        findCachedView(R.id.recTime)!!.visibility = if (isRecording) View.VISIBLE else View.GONE
        setControlsLocked(isRecording)
        if (isRecording) {
            (findCachedView(R.id.viewAction) as PressImageView).setImageResource(R.mipmap.shutter_record_stop)
            (findCachedView(R.id.viewAction) as PressImageView).tag =
                R.mipmap.shutter_record_stop
            viewModel.setMode(2)
            updateModeSelection(R.id.rbVideo)
            (findCachedView(R.id.rbVideo) as ImageView).isSelected = true
        } else {
            if (viewModel.getMode() == 2) {
                (findCachedView(R.id.viewAction) as PressImageView).setImageResource(R.mipmap.shutter_record)
                (findCachedView(R.id.viewAction) as PressImageView).tag = R.mipmap.shutter_record
            }
        }
        (findCachedView(R.id.viewAction) as PressImageView).alpha = fullAlpha
        (findCachedView(R.id.rbVideo) as ImageView).alpha = fullAlpha
        (findCachedView(R.id.rbPreview) as ImageView).alpha = fullAlpha
        (findCachedView(R.id.rbPlan) as ImageView).alpha = fullAlpha
        (findCachedView(R.id.viewControlSett) as PressImageView).alpha = fullAlpha
        (findCachedView(R.id.viewCamFile) as PressImageView).alpha = fullAlpha
    }
    /**
     * Locks the controls on every report, whether it succeeded or not. A successful report
     * switches to plan mode if needed and shows the progress as beat/sum; beat "12" and sum "50",
     * for example, put "12/50" into text_tip_photoing.
     */
    override fun onPlanProgress(success: Boolean, sum: String, beat: String) {
        setControlsLocked(true)
        if (success) {
            if (viewModel.getMode() != 3) {
                (findCachedView(R.id.viewAction) as PressImageView).setImageResource(R.mipmap.shutter_capture)
                (findCachedView(R.id.viewAction) as PressImageView).tag = R.mipmap.shutter_capture
                viewModel.setMode(3)
                (findCachedView(R.id.rbPlan) as ImageView).isSelected = true
            }
            (findCachedView(R.id.planText) as TextView).visibility = View.VISIBLE
            (findCachedView(R.id.planText) as TextView).text =
                String.format(getString(R.string.text_tip_photoing), "$beat/$sum")

            updateModeSelection(R.id.rbPlan)
        }
    }

    /**
     * Clears and hides the progress text, then unlocks the controls that onPlanProgress locked.
     */
    override fun onPlanStopped() {
        (findCachedView(R.id.planText) as TextView).text = ""
        (findCachedView(R.id.planText) as TextView).visibility = View.GONE

        setControlsLocked(false)
    }

    override fun onPlanIdle() {

    }

    /**
     * True locks the controls (recording or plan running), and false unlocks them.
     * Each view is touched only when its state differs, and a locked view is dimmed to 0.5 alpha.
     */
    fun setControlsLocked(locked: Boolean) {
        // While auto is on, the brightness controls stay locked whatever locked is; while it is
        // off, they follow the lock. For example, with auto on, a plan that ends with locked false
        // leaves the slider disabled.
        val autoSwitchEnabled = (findCachedView(R.id.autoSwitch) as Switch).isChecked
        if (!autoSwitchEnabled) {
            updateAutoControls(locked)
        }

        // Open plan lists are closed on every call, whether locking or unlocking.
        findCachedView(R.id.parPlanLy)!!.visibility = View.GONE
        findCachedView(R.id.playPNumberLy)!!.visibility = View.GONE
        findCachedView(R.id.playTimeLy)!!.visibility = View.GONE

        val usable = !locked
        val textPlan = findCachedView(R.id.textPlan)!!
        if (textPlan.isEnabled != usable) {
            textPlan.isEnabled = usable
            textPlan.alpha = if (usable) 1f else 0.5f
        }
        val autoSwitch = findCachedView(R.id.autoSwitch)!!
        if (autoSwitch.isEnabled != usable) {
            autoSwitch.isEnabled = usable
            autoSwitch.alpha = if (usable) 1f else 0.5f
        }
        val rbPreview = findCachedView(R.id.rbPreview)!!
        if (rbPreview.isEnabled != usable) {
            rbPreview.isEnabled = usable
            rbPreview.alpha = if (usable) 1f else 0.5f
        }
        val rbVideo = findCachedView(R.id.rbVideo)!!
        if (rbVideo.isEnabled != usable) {
            rbVideo.isEnabled = usable
            rbVideo.alpha = if (usable) 1f else 0.5f
        }
        val rbPlan = findCachedView(R.id.rbPlan)!!
        if (rbPlan.isEnabled != usable) {
            rbPlan.isEnabled = usable
            rbPlan.alpha = if (usable) 1f else 0.5f
        }

        // All three bin buttons follow the lock, so binning cannot be changed from them while the
        // controls are locked.
        val binOff = findCachedView(R.id.BINoff)!!
        if (binOff.isEnabled != usable) {
            binOff.isEnabled = usable
            binOff.alpha = if (usable) 1f else 0.5f
        }
        val bin1 = findCachedView(R.id.BIN1)!!
        if (bin1.isEnabled != usable) {
            bin1.isEnabled = usable
            bin1.alpha = if (usable) 1f else 0.5f
        }
        val binOn = findCachedView(R.id.BINon)!!
        if (binOn.isEnabled != usable) {
            binOn.isEnabled = usable
            binOn.alpha = if (usable) 1f else 0.5f
        }
        val viewControlSett = findCachedView(R.id.viewControlSett)!!
        if (viewControlSett.isEnabled != usable) {
            viewControlSett.isEnabled = usable
            viewControlSett.alpha = if (usable) 1f else 0.5f
        }
        val viewCamFile = findCachedView(R.id.viewCamFile)!!
        if (viewCamFile.isEnabled != usable) {
            viewCamFile.isEnabled = usable
            viewCamFile.alpha = if (usable) 1f else 0.5f
        }
    }

    /**
     * With true, value is stored as selectedBinId and no button changes. For example, an
     * sns_binning report of 1 stores BINon.
     */
    override fun setBinSelection(syncToDevice: Boolean, value: Int) {
        if (syncToDevice) {
            selectedBinId = value
        } else {
            // Checking a RadioButton inside a RadioGroup fires the group's checked-change
            // listener, so this resends the value through applyBinMode. A button that is already
            // checked fires nothing.
            setBinSelection(true, selectedBinId)
            when (selectedBinId) {
                R.id.BINon -> {
                    (findCachedView(R.id.BINon) as RadioButton).isChecked = true
                }
                R.id.BIN1 -> {
                    (findCachedView(R.id.BIN1) as RadioButton).isChecked = true
                }
                R.id.BINoff -> {
                    (findCachedView(R.id.BINoff) as RadioButton).isChecked = true
                }
            }
        }
    }

    /**
     * With true, this stores the id and copies that option's label onto the playTime button. With
     * false, it re-applies the stored id and checks its button, which fires applyPlanTime.
     */
    override fun setPlanTimeSelection(syncToDevice: Boolean, value: Int) {
        if (syncToDevice) {
            selectedPlanTime = value
            // An id outside these four is still stored, but it leaves the label unchanged.
            when (value) {
                R.id.plantime1s -> (findCachedView(R.id.playTime) as RadioButton).text =
                    (findCachedView(R.id.plantime1s) as RadioButton).text
                R.id.plantime3s -> (findCachedView(R.id.playTime) as RadioButton).text =
                    (findCachedView(R.id.plantime3s) as RadioButton).text
                R.id.plantime5s -> (findCachedView(R.id.playTime) as RadioButton).text =
                    (findCachedView(R.id.plantime5s) as RadioButton).text
                R.id.plantime10s -> (findCachedView(R.id.playTime) as RadioButton).text =
                    (findCachedView(R.id.plantime10s) as RadioButton).text
            }
        } else {
            setPlanTimeSelection(true, selectedPlanTime)
            when (selectedPlanTime) {
                R.id.plantime1s -> {
                    (findCachedView(R.id.plantime1s) as RadioButton).isChecked = true
                }
                R.id.plantime3s -> {
                    (findCachedView(R.id.plantime3s) as RadioButton).isChecked = true
                }
                R.id.plantime5s -> {
                    (findCachedView(R.id.plantime5s) as RadioButton).isChecked = true
                }
                R.id.plantime10s -> {
                    (findCachedView(R.id.plantime10s) as RadioButton).isChecked = true
                }
            }
        }
    }

    /**
     * Follows the same two-way pattern as setPlanTimeSelection, for the count. With true, it
     * stores planCount and copies that option's label onto playPNumber. With false, it re-applies
     * the stored id and checks its button, which fires applyPlanNumber.
     */
    override fun setPlanNumberSelection(syncToDevice: Boolean, planCount: Int) {
        if (syncToDevice) {
            selectedPlanCount = planCount
            when (planCount) {
                R.id.plannumber50 -> (findCachedView(R.id.playPNumber) as RadioButton).text =
                    (findCachedView(R.id.plannumber50) as RadioButton).text
                R.id.plannumber100 -> (findCachedView(R.id.playPNumber) as RadioButton).text =
                    (findCachedView(R.id.plannumber100) as RadioButton).text
                R.id.plannumber200 -> (findCachedView(R.id.playPNumber) as RadioButton).text =
                    (findCachedView(R.id.plannumber200) as RadioButton).text
            }
        } else {
            // Storing the same id again first brings the label in line before the check sends the
            // count again.
            setPlanNumberSelection(true, selectedPlanCount)
            when (selectedPlanCount) {
                R.id.plannumber50 -> {
                    (findCachedView(R.id.plannumber50) as RadioButton).isChecked = true
                }
                R.id.plannumber100 -> {
                    (findCachedView(R.id.plannumber100) as RadioButton).isChecked = true
                }
                R.id.plannumber200 -> {
                    (findCachedView(R.id.plannumber200) as RadioButton).isChecked = true
                }
            }
        }
    }

    override fun onSettingChanged(name: String, value: Int) {
        // Only brightness, isp_auto, sns_binning, snap_cnt and snap_mode change the screen. The
        // other listed names and any unlisted name are ignored, as are values outside each
        // branch's list, such as snap_cnt 75. Setting progress from code does not call
        // onStopTrackingTouch, so a reported brightness is not sent back to the device.
        when (name) {
            "brightness" -> (findCachedView(R.id.SeekBarLuminance) as MySeekBar).progress = value
            "me_gain" -> {}
            "me_shutter" -> {}
            "red_cast_gain" -> {}
            "green_cast_gain" -> {}
            "blue_cast_gain" -> {}
            "sharpeness" -> {}
            "contrast" -> {}
            "saturation" -> {}
            "hdron" -> {}
            "isp_auto" -> {
                println("dfjgsdukjfgsdy " + value)
                // 0 unchecks the switch and unlocks the brightness controls.
                if (value == 0) {
                    (findCachedView(R.id.autoSwitch) as Switch).isChecked = false
                    updateAutoControls(false)
                }
                // A value of 1 checks the switch and locks the brightness controls, then caches
                // the slider position 2000 ms later, whatever brightness the slider shows by then.
                // Setting isChecked from code does not fire the switch's click listener, so
                // autoSwitchSync is not called.
                if (value == 1) {
                    (findCachedView(R.id.autoSwitch) as Switch).isChecked = true
                    updateAutoControls((true))
                    Handler().postDelayed({
                        saveBrightness()
                    }, 2000)
                }
            }
            "sns_binning" -> {
                // Only 1 and 0 are mapped, and they are only stored; the buttons are checked
                // later, when setBinSelection runs with false.
                if (value == 1) {
                    setBinSelection(true, R.id.BINon)
                }
                if (value == 0) {
                    setBinSelection(true, R.id.BINoff)
                }

            }
            "snap_cnt" -> {
                // Counts of 50, 100 and 200 map to their option ids, and the label on playPNumber
                // updates at once.
                if (value == 50) {
                    setPlanNumberSelection(true, R.id.plannumber50)
                }
                if (value == 100) {
                    setPlanNumberSelection(true, R.id.plannumber100)
                }
                if (value == 200) {
                    setPlanNumberSelection(true, R.id.plannumber200)
                }

            }
            "snap_mode" -> {
                // Values 1, 3, 5 and 10 map to the four time options in that order.
                if (value == 1) {
                    setPlanTimeSelection(true, R.id.plantime1s)
                }
                if (value == 3) {
                    setPlanTimeSelection(true, R.id.plantime3s)
                }
                if (value == 5) {
                    setPlanTimeSelection(true, R.id.plantime5s)
                }
                if (value == 10) {
                    setPlanTimeSelection(true, R.id.plantime10s)
                }
            }
        }
    }

    /**
     * Called 2000 ms after isp_auto reports 1.
     */
    fun saveBrightness() {
        settingsCache["brightness"] =
            (findCachedView(R.id.SeekBarLuminance) as MySeekBar).progress
    }

    /**
     * Like setControlsLocked: true disables the brightness slider and its icon.
     * Releasing also restores the auto switch to full alpha.
     */
    fun updateAutoControls(enabled: Boolean) {
        println("sdhfgudighsuig " + enabled)
        val usable = !enabled
        val seekBar = findCachedView(R.id.SeekBarLuminance) as MySeekBar
        if (seekBar.isEnabled != usable) {
            seekBar.isEnabled = usable
            seekBar.alpha = if (usable) 1f else 0.5f
        }
        val atxt14 = findCachedView(R.id.atxt14) as ImageView
        if (atxt14.isEnabled != usable) {
            atxt14.isEnabled = usable
            atxt14.alpha = if (usable) 1f else 0.5f
        }
        // Releasing also forces the three views to full alpha, which overrides any 0.5 alpha that
        // setControlsLocked gave the auto switch.
        if (!enabled) {
            (findCachedView(R.id.atxt14) as ImageView).alpha = fullAlpha
            (findCachedView(R.id.SeekBarLuminance) as MySeekBar).alpha = fullAlpha
            (findCachedView(R.id.autoSwitch) as Switch).alpha = fullAlpha
        }

    }

    /**
     * Unlike setControlsLocked, true enables the plan time and count buttons.
     */
    fun setPlanControlsEnabled(enabled: Boolean) {
        val plantime1s = findCachedView(R.id.plantime1s) as RadioButton
        if (plantime1s.isEnabled != enabled) {
            plantime1s.isEnabled = enabled
            plantime1s.alpha = if (enabled) 1f else 0.5f
        }
        val plantime3s = findCachedView(R.id.plantime3s) as RadioButton
        if (plantime3s.isEnabled != enabled) {
            plantime3s.isEnabled = enabled
            plantime3s.alpha = if (enabled) 1f else 0.5f
        }
        val plantime5s = findCachedView(R.id.plantime5s) as RadioButton
        if (plantime5s.isEnabled != enabled) {
            plantime5s.isEnabled = enabled
            plantime5s.alpha = if (enabled) 1f else 0.5f
        }
        val plantime10s = findCachedView(R.id.plantime10s) as RadioButton
        if (plantime10s.isEnabled != enabled) {
            plantime10s.isEnabled = enabled
            plantime10s.alpha = if (enabled) 1f else 0.5f
        }
        val plannumber50 = findCachedView(R.id.plannumber50) as RadioButton
        if (plannumber50.isEnabled != enabled) {
            plannumber50.isEnabled = enabled
            plannumber50.alpha = if (enabled) 1f else 0.5f
        }
        val plannumber100 = findCachedView(R.id.plannumber100) as RadioButton
        if (plannumber100.isEnabled != enabled) {
            plannumber100.isEnabled = enabled
            plannumber100.alpha = if (enabled) 1f else 0.5f
        }
        val plannumber200 = findCachedView(R.id.plannumber200) as RadioButton
        if (plannumber200.isEnabled != enabled) {
            plannumber200.isEnabled = enabled
            plannumber200.alpha = if (enabled) 1f else 0.5f
        }
    }

    /**
     * Sets the mic button from the view model. Changing isSelected does not fire the click
     * listener, so nothing is sent back.
     */
    override fun onMicChanged(checked: Boolean) {
        (findCachedView(R.id.micSwitch) as ImageView).isSelected = checked
    }

    override fun onPreviewSizeChanged(width: Int, height: Int) {
        // No size yet (0x0): the layout's ratio stays, and reduceRatio would divide by zero.
        if (width <= 0 || height <= 0) return
        // The size is stored before any layout work, so applyOrientation can later call this
        // method again with the last real size.
        previewWidth = width
        previewHeight = height
        // For example, 1920x1080 reduces to 16:9, a ratio near 1.78. The reduced ratios are only
        // logged; the constraint uses the raw width and height.
        val (cW, cH) = reduceRatio(width, height)
        val (sW, sH) = reduceRatio(screenWidth, screenHeight)
        val controlRatio = cW.toDouble() / cH
        val screenRatio = sW.toDouble() / sH
        val constraintSet = ConstraintSet()
        constraintSet.clone(findCachedView(R.id.control_ly) as ConstraintLayout)
        println("asufdyuasfg $screenRatio $controlRatio")
        // In ConstraintLayout ratio syntax, "h," computes zoomTap's height from its width and "w,"
        // computes its width from its height. The preview therefore fills the width in portrait
        // and the height otherwise.
        if (!isLandscape(this)) {
            constraintSet.setDimensionRatio(R.id.zoomTap, "h,$width:$height")
        } else {
            constraintSet.setDimensionRatio(R.id.zoomTap, "w,$width:$height")
        }
        constraintSet.applyTo(findCachedView(R.id.control_ly) as ConstraintLayout)

        println("dfsdfsdfsfsasad  " + height + ":" + width+"  "+isLargeScreen(this))
    }

    /**
     * Uses Euclid's gcd. For example, gcd(1920, 1080) passes through (1080, 840), (840, 240) and
     * (240, 120) to (120, 0), giving 120 and the pair (16, 9).
     */
    fun reduceRatio(width: Int, height: Int): Pair<Int, Int> {
        // 计算最大公约数（最大公因数）
        fun gcd(a: Int, b: Int): Int {
            return if (b == 0) a else gcd(b, a % b)
        }

        val divisor = gcd(width, height)
        return Pair(width / divisor, height / divisor)
    }

    /**
     * Both checks read the current configuration. An undefined orientation makes isLandscape and
     * isPortrait both false.
     */
    fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
    fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * True when the size class is LARGE or above, or when the diagonal, from pixels divided by
     * dpi, reaches 7 inches. For example, 1080x2400 at 400 dpi on both axes is 2.7 by 6 inches, a
     * diagonal near 6.58, so only the size class can make that screen count.
     */
    fun isLargeScreen(context: Context): Boolean {

        val screenLayout = context.resources.configuration.screenLayout

        val isLargeBySize =
            (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val display = windowManager.defaultDisplay

        val metrics = DisplayMetrics()

        display.getMetrics(metrics)

        val widthInches = metrics.widthPixels / metrics.xdpi

        val heightInches = metrics.heightPixels / metrics.ydpi

        val diagonalInches = Math.sqrt(
            Math.pow((widthInches).toDouble(), 2.0) + (Math.pow((heightInches).toDouble(), 2.0))
        )

        return isLargeBySize || diagonalInches >= 7 // 7 inches 及以上被视为大屏


    }
    /**
     * Receives the screen on and off broadcasts registered in initPageData.
     */
    private val screenOffReceiver = ScreenStateReceiver()
    private lateinit var settingsRefreshObserver: DefaultLifecycleObserver
    /**
     * Lazy, so it is built when initPageData adds it. The Ref objects give it mutable int and
     * boolean holders, and the boolean starts true.
     */
    private val lifecycleStateObserver by lazy { LifecycleStateObserver(Ref.IntRef(), Ref.BooleanRef().apply { element = true }, this, Ref.IntRef()) }

    /**
     * Android calls this only for configuration changes that the activity declares it handles. For
     * any other change the activity is recreated and this method does not run.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)

    }
    /**
     * Swaps constraints between the two layouts without recreating the views, so the listeners and
     * the view cache stay valid.
     */
    fun applyOrientation(isLandscape: Boolean) {
        val constraintLayout = findViewById<ConstraintLayout>(R.id.control_ly)
        // 根据屏幕方向设置不同的布局
        if (isLandscape) {
            // 设置全屏模式
            val params = window.attributes
            params.flags = params.flags or 0x00000400 // FLAG_FULLSCREEN
            window.attributes = params
            window.addFlags(0x00000200) // FLAG_LAYOUT_NO_LIMITS

            // 隐藏导航栏（沉浸模式）
            val decorView = window.decorView
            // Plain immersive mode: a swipe from the edge brings the bars back and clears these
            // flags.
            decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    )

            // ConstraintSet：Landscape 模式布局
            val constraintSet = ConstraintSet()
            // clone reads constraints from the layout file by view id, and applyTo writes them
            // onto the live views, including each view's visibility. That is why visibility and
            // the preview ratio are set again after the if.
            constraintSet.clone(this, R.layout.activity_control) // 动态加载布局 XML
            constraintSet.applyTo(constraintLayout)

            // 横屏时隐藏模式切换按钮
            findCachedView(R.id.rbVideo)!!.visibility =View.GONE
            findCachedView(R.id.rbPreview)!!.visibility =View.GONE
            findCachedView(R.id.rbPlan)!!.visibility =View.GONE
        } else {
            // 退出全屏模式
            val params = window.attributes
            // Clears only the fullscreen bit, keeping other window flags such as keep-screen-on.
            params.flags = params.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = params
            window.clearFlags(0x00000200) // 清除 FLAG_LAYOUT_NO_LIMITS

            // 显示状态栏和导航栏
            val decorView = window.decorView
            // SYSTEM_UI_FLAG_VISIBLE clears the immersive and hide-navigation flags set for
            // landscape.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

            // ConstraintSet：Portrait 模式布局
            val constraintSet = ConstraintSet()
            constraintSet.clone(this, R.layout.activity_control_portrait_screen) // 动态加载布局 XML
            constraintSet.applyTo(constraintLayout)

        }
        // Works out again which controls show for the control state, because applying the
        // constraint set reset visibility.
        updateRecordingLayout(viewModel.isControlActive())
        if ((findCachedView(R.id.viewAction) as PressImageView).tag ==
            R.mipmap.shutter_record_stop) {
            findCachedView(R.id.recTime)!!.visibility = View.VISIBLE
        }
        // Reapplies zoomTap's ratio, which the cloned set replaced. A 0x0 size returns early.
        onPreviewSizeChanged(previewWidth, previewHeight)
    }

    /**
     * false hides the controls. In portrait, the mode buttons and the shutter then become
     * INVISIBLE and keep their space, after the shutter was first made GONE. true shows lly1 in
     * portrait, then brings back the hidden group only if the shutter is not visible; the
     * shutter's visibility serves as the marker for whether the group is hidden.
     */
    override fun updateRecordingLayout(sure: Boolean) {
        if (!sure) {
            (findCachedView(R.id.hdrLy))!!.visibility =
                View.GONE
            (findCachedView(R.id.viewAction))!!.visibility =
                View.GONE
            (findCachedView(R.id.viewCamFile))!!.visibility =
                View.GONE
            (findCachedView(R.id.viewControlSett))!!.visibility =
                View.GONE
            (findCachedView(R.id.lly1))!!.visibility =
                View.GONE
            println("ioofugj8fiujg8idfugj "+sure)
            (findCachedView(R.id.viewControlSD))!!.visibility =
                View.GONE
            (findCachedView(R.id.viewControlBattery))!!.visibility =
                View.GONE
            (findCachedView(R.id.recTime))!!.visibility =
                View.GONE
            (findCachedView(R.id.planText))!!.visibility =
                View.GONE
            (findCachedView(R.id.micSwitch))!!.visibility =
                View.GONE
            (findCachedView(R.id.rigLy))!!.visibility =
                View.GONE
            if (isPortrait()){
                (findCachedView(R.id.rbVideo))!!.visibility =
                    View.INVISIBLE
                (findCachedView(R.id.rbPreview))!!.visibility =
                    View.INVISIBLE
                (findCachedView(R.id.rbPlan))!!.visibility =
                    View.INVISIBLE
                (findCachedView(R.id.viewAction))!!.visibility =
                    View.INVISIBLE
            }
        } else {
            if (isPortrait()) {
                if ((findCachedView(R.id.lly1))!!.visibility !=
                    View.VISIBLE
                ) {
                    (findCachedView(R.id.lly1))!!.visibility =
                        View.VISIBLE
                }
                // The timer comes back only when the shutter shows the stop icon, which means a
                // recording is running.
                if ((findCachedView(R.id.recTime))!!.visibility
                    != View.VISIBLE && (findCachedView(R.id.viewAction)
                            as PressImageView).tag == R.mipmap.shutter_record_stop
                ) {
                    (findCachedView(R.id.recTime))!!.visibility = View.VISIBLE
                }
            }
            if ((findCachedView(R.id.viewAction))!!.visibility != View.VISIBLE) {
                if (isPortrait()) {
                    (findCachedView(R.id.rbVideo))!!.visibility =
                        View.VISIBLE
                    (findCachedView(R.id.rbPreview))!!.visibility =
                        View.VISIBLE
                    (findCachedView(R.id.rbPlan))!!.visibility =
                        View.VISIBLE
                    (findCachedView(R.id.zoomLy))!!.visibility =
                        View.VISIBLE
                }

                (findCachedView(R.id.viewAction))!!.visibility =
                    View.VISIBLE
                (findCachedView(R.id.viewAction))!!.visibility =
                    View.VISIBLE
                (findCachedView(R.id.viewCamFile))!!.visibility =
                    View.VISIBLE
                (findCachedView(R.id.viewControlSett))!!.visibility =
                    View.VISIBLE
                (findCachedView(R.id.viewControlBattery))!!.visibility =
                    View.VISIBLE
                (findCachedView(R.id.micSwitch))!!.visibility =
                    View.VISIBLE
                (findCachedView(R.id.rigLy))!!.visibility =
                    View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver and the observers added in initPageData, and ends the battery animation loop.
        unregisterReceiver(screenOffReceiver)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(settingsRefreshObserver)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleStateObserver)
        uiHandler.removeCallbacksAndMessages(null)
        // The next instance's first onResume then records the language instead of comparing it.
        AppContext.appName = ""
    }
    /**
     * Returns the pixel size of the default display in its orientation at the time of the call.
     */
    fun getScreenSize(context: Context): Pair<Int, Int> {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        return Pair(width, height)
    }

    /**
     * Icons that startBatteryAnimation cycles through, indexed by batteryFrameIndex.
     */
    private val batteryIcons = arrayOf(
        R.mipmap.ic_battery_state_0,
        R.mipmap.ic_battery_state_1,
        R.mipmap.ic_battery_state_2,
        R.mipmap.ic_battery_state_3
    )

    /**
     * max is the top of the slider scale, min is the smallest exposure returned, and exposureMid
     * is where the two exposure bands meet.
     */
    val max = 100
    val min = 20
    val exposureMid = 1_000_000

    // 进度条前 80% 与后 20% 两段
    val firstSegment = max * 0.8
    /**
     * As doubles, firstSegment is 80.0 and secondSegment is 20.0. The first 80 splits into
     * firstSegmentLow, 48.0, and firstSegmentHigh, 32.0.
     */
    val secondSegment = max * 0.2
    // 前 80% 再分为前 60% 与后 40%
    val firstSegmentLow = 0.6 * firstSegment
    val firstSegmentHigh = firstSegment * 0.4
    /**
     * Starts at the third icon and is advanced by onAnimationEnd.
     */
    private var batteryFrameIndex = 2

    /**
     * Shows the current icon and plays the animation; each time it ends, the next icon is shown
     * and the animation plays again, so one call starts a loop that does not end by itself. Each
     * call installs a new listener on the shared animation.
     */
    fun startBatteryAnimation() {
        (findCachedView(R.id.viewControlBattery) as ImageView).setImageResource(batteryIcons[batteryFrameIndex])
        (findCachedView(R.id.viewControlBattery) as ImageView).startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // batteryFrameIndex starts at 2, so the icons cycle 2, 3, 0, 1, 2… The modulo keeps the
                // index inside the four entries.
                batteryFrameIndex = (batteryFrameIndex + 1) % batteryIcons.size
                (findCachedView(R.id.viewControlBattery) as ImageView).setImageResource(batteryIcons[batteryFrameIndex])
                (findCachedView(R.id.viewControlBattery) as ImageView).startAnimation(animation)
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
    }


    /**
     * Preview and video select their own button and close the plan button and all three plan
     * lists. Plan selects its button and shows only the plan button, leaving the lists closed
     * until they are tapped. Any other id changes nothing.
     */
    fun updateModeSelection(checkedId: Int) {
        if (checkedId == R.id.rbPreview) {
            (findCachedView(R.id.rbPreview) as ImageView).isSelected = true
            (findCachedView(R.id.rbVideo) as ImageView).isSelected = false
            (findCachedView(R.id.rbPlan) as ImageView).isSelected = false
            findCachedView(R.id.textPlan)!!.visibility = View.GONE
            findCachedView(R.id.parPlanLy)!!.visibility = View.GONE
            findCachedView(R.id.playTimeLy)!!.visibility = View.GONE
            findCachedView(R.id.playPNumberLy)!!.visibility = View.GONE

        }
        if (checkedId == R.id.rbVideo) {
            (findCachedView(R.id.rbPreview) as ImageView).isSelected = false
            (findCachedView(R.id.rbVideo) as ImageView).isSelected = true
            (findCachedView(R.id.rbPlan) as ImageView).isSelected = false
            findCachedView(R.id.textPlan)!!.visibility = View.GONE
            findCachedView(R.id.parPlanLy)!!.visibility = View.GONE
            findCachedView(R.id.playTimeLy)!!.visibility = View.GONE
            findCachedView(R.id.playPNumberLy)!!.visibility = View.GONE

        }
        if (checkedId == R.id.rbPlan) {
            (findCachedView(R.id.rbPreview) as ImageView).isSelected = false
            (findCachedView(R.id.rbVideo) as ImageView).isSelected = false
            (findCachedView(R.id.rbPlan) as ImageView).isSelected = true
            findCachedView(R.id.textPlan)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Maps exposure to a level in three bands, each starting again at 0: up to 50,000 gives 0..32,
     * 50,001..1,000,000 gives 0..32, and 1,000,001..5,000,000 gives 0..20. For example, 525,000
     * gives 475,000 × 32 / 950,000 = 16. Values above 5,000,000 give 0, and Int division
     * truncates.
     */
    fun exposureToLevel(data: Int): Int {
        return when {

            data <= 50000 -> (data - 20) * 32 / (50000 - 20)
            data in 50001..1000000 -> (data - 50000) * 32 / (1000000 - 50000)
            data in 1000001..5000000 -> (data - 1000000) * 20 / (5000000 - 1000000)
            else -> 0
        }
    }

    /**
     * White dashed stroke for outlines, alternating 15 px drawn and 15 px gap.
     */
    private val gridPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(15f, 15f), 0f)
    }

    /**
     * Vertical lines sit at thirds of the canvas width, horizontal ones at thirds of its height. On
     * a 1200x900 canvas the vertical lines sit at x 400 and 800, and the horizontal ones at y 300
     * and 600.
     */
    fun drawGrid(canvas: Canvas) {
        val third = canvas.height / 3.0f
        val thirdX = canvas.width / 3.0f
        canvas.drawLine(thirdX, 0f, thirdX, canvas.height.toFloat(), gridPaint)
        val twoThirds = 2 * third
        canvas.drawLine(2 * thirdX, 0f, 2 * thirdX, canvas.height.toFloat(), gridPaint)
        canvas.drawLine(0f, third, canvas.width.toFloat(), third, gridPaint)
        canvas.drawLine(0f, twoThirds, canvas.width.toFloat(), twoThirds, gridPaint)
    }

    /**
     * Sudoku shows the four across and vertical views, Sight shows the three circle views, and Off
     * hides all seven. The buttons' selected state marks the choice, and any other id changes
     * nothing.
     */
    @SuppressLint("ResourceAsColor")
    fun updateGridSelection(checkedId: Int) {
        if (checkedId == R.id.GridSudoku) {
            (findCachedView(R.id.GridSudoku) as RadioButton).isSelected = true
            (findCachedView(R.id.GridSight) as RadioButton).isSelected = false
            (findCachedView(R.id.GridOff) as RadioButton).isSelected = false

            (findCachedView(R.id.across1))!!.visibility = View.VISIBLE
            (findCachedView(R.id.across2))!!.visibility = View.VISIBLE
            (findCachedView(R.id.vertical1))!!.visibility = View.VISIBLE
            (findCachedView(R.id.vertical2))!!.visibility = View.VISIBLE
            (findCachedView(R.id.circleAcross))!!.visibility = View.GONE
            (findCachedView(R.id.circleCircle))!!.visibility =
                View.GONE
            (findCachedView(R.id.circleVertical))!!.visibility = View.GONE
        }
        if (checkedId == R.id.GridSight) {
            (findCachedView(R.id.GridSudoku) as RadioButton).isSelected = false
            (findCachedView(R.id.GridSight) as RadioButton).isSelected = true
            (findCachedView(R.id.GridOff) as RadioButton).isSelected = false
            (findCachedView(R.id.across1))!!.visibility = View.GONE
            (findCachedView(R.id.across2))!!.visibility = View.GONE
            (findCachedView(R.id.vertical1))!!.visibility = View.GONE
            (findCachedView(R.id.vertical2))!!.visibility = View.GONE
            (findCachedView(R.id.circleAcross))!!.visibility = View.VISIBLE
            (findCachedView(R.id.circleCircle))!!.visibility =
                View.VISIBLE
            (findCachedView(R.id.circleVertical))!!.visibility = View.VISIBLE
        }
        if (checkedId == R.id.GridOff) {
            (findCachedView(R.id.GridSudoku) as RadioButton).isSelected = false
            (findCachedView(R.id.GridSight) as RadioButton).isSelected = false
            (findCachedView(R.id.GridOff) as RadioButton).isSelected = true
            (findCachedView(R.id.across1))!!.visibility = View.GONE
            (findCachedView(R.id.across2))!!.visibility = View.GONE
            (findCachedView(R.id.vertical1))!!.visibility = View.GONE
            (findCachedView(R.id.vertical2))!!.visibility = View.GONE
            (findCachedView(R.id.circleAcross))!!.visibility = View.GONE
            (findCachedView(R.id.circleCircle))!!.visibility =
                View.GONE
            (findCachedView(R.id.circleVertical))!!.visibility = View.GONE


        }
    }

    /**
     * Maps slider progress 0..100 to an exposure in three pieces and stores the result in
     * exposure. From 0 to 48 it runs linearly from 20 to 50,000; progress 24 gives 24 × 49,980 /
     * 48 + 20 = 25,010. From 48 to 80 it runs from 50,000 to 1,000,000 and is rounded down to a
     * multiple of 50,000; progress 64 gives 525,000, returned as 500,000. Progress above 100 gives
     * 0.
     */
    fun progressToExposure(progress: Int): Int {
        // 计算新的 exposure 值
        val newExposure = when {
            progress <= firstSegment -> {
                println("jkhahfahdai  前80")
                if (progress <= firstSegmentLow) {
                    println("jkhahfahdai  前80 的 前60")
                    (progress * (50000 - min) / firstSegmentLow + min).toInt()
                } else {
                    println("jkhahfahdai  前80 的 后40 bush")
                    val h = ((progress - firstSegmentLow) * (exposureMid - 50000) / firstSegmentHigh + 50000).toInt()
                    // 按 50000 一档向下取整
                    when (h) {
                        in 50_001..100_000 -> 50_000
                        in 100_001..150_000 -> 100_000
                        in 150_001..200_000 -> 150_000
                        in 200_001..250_000 -> 200_000
                        in 250_001..300_000 -> 250_000
                        in 300_001..350_000 -> 300_000
                        in 350_001..400_000 -> 350_000
                        in 400_001..450_000 -> 400_000
                        in 450_001..500_000 -> 450_000
                        in 500_001..550_000 -> 500_000
                        in 550_001..600_000 -> 550_000
                        in 600_001..650_000 -> 600_000
                        in 650_001..700_000 -> 650_000
                        in 700_001..750_000 -> 700_000
                        in 750_001..800_000 -> 750_000
                        in 800_001..850_000 -> 800_000
                        in 850_001..900_000 -> 850_000
                        in 900_001..950_000 -> 900_000
                        in 950_001 until 1_000_000 -> 950_000
                        else -> h
                    }
                }
            }
            // From 80 to 100 it runs from 1,000,000 to 5,000,000. Values from 1,000,001 to
            // 1,500,000 round down to 1,000,000, and higher values round up to the next million:
            // progress 83 gives 1,600,000, returned as 2,000,000. An exact million, such as the
            // 3,000,000 from progress 90, is returned unchanged.
            progress <= max -> {
                val h = ((progress - firstSegment) * (5_000_000 - exposureMid) / secondSegment + exposureMid).toInt()
                println("jkfbnhgjkdgjkdh   $h")
                when (h){
                    in 1_000_001..1_500_000 -> 1_000_000
                    in 1_500_001 until 2_000_000 -> 2_000_000
                    in 2_000_001 until 3_000_000 -> 3_000_000
                    in 3_000_001 until 4_000_000 -> 4_000_000
                    in 4_000_001 until 5_000_000 -> 5_000_000
                    else -> {
                        h
                    }
                }

            }
            else -> 0

        }
        exposure = newExposure
        return newExposure
    }
}
