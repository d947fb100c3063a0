/*
 * Drives a device camera control screen: it attaches the live stream to a container view, turns
 * taps on mode, plan, bin, grid, zoom and mic controls into calls on
 * ControlFirstGenerationViewModel, and updates the screen through the ControlView callbacks that
 * report mode, recording, plan progress, battery, SD card and device parameters. The view model's
 * workMode and recording flag hold the capture state, while the shutter view's tag mirrors it on
 * screen and is checked before mode switches and layout changes. initListener wires the controls;
 * initPageData starts the stream and registers a screen on/off receiver, a process lifecycle
 * observer and a Wi-Fi listener, and onDestroy releases the first two. Rotation keeps the same
 * view instances and only swaps constraint sets on one root. progressToExposure and
 * exposureToSliderValue convert between a 0-100 progress scale and exposure values in piecewise
 * segments.
 */
package com.quatenor.svbonyastro.activity

import android.annotation.SuppressLint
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
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.viewModelScope

import com.drameria.common.base.BaseSupportActivity
import com.drameria.common.ex.onThrottledClick
import com.drameria.common.ex.showToastRes
import com.drameria.common.net.wifi.WifiStatusObserver
import com.renvofen.device_case_app.R
import com.quatenor.svbonyastro.app.AppContext
import com.quatenor.svbonyastro.widget.ZoomTranslateDoubleTapController

import app.camera.CaptureAction
import app.camera.CaseMode
import app.camera.ShutterResult
import app.control.ControlFirstGenerationViewModel
import app.util.formatMinSec
import app.util.LogUtil

import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_control_portrait_screen.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import event.MessageEvent

class ControlActivityFirstGeneration :
    BaseSupportActivity<ControlFirstGenerationViewModel>(),
    ControlFirstGenerationViewModel.ControlView,
    ZoomTranslateDoubleTapController.ZoomListener {

    /**
     * Assigned from the zoomTap view in initPageData, which also registers this activity as its
     * ZoomListener. Reading it before that throws, because it is lateinit.
     */
    lateinit var zoomTranslateDoubleTapController: ZoomTranslateDoubleTapController

    /**
     * Filled once in initPageData from getScreenSize, so they hold the pixel size for the
     * orientation active at that moment.
     */
    var screenWidth: Int = 0
    var screenHeight: Int = 0

    /**
     * exposureTime is overwritten by every progressToExposure call. gain and offset are only read
     * where applyOrientationLayout passes them to showVideoSize.
     */
    var exposureTime: Int = 0
    var gain: Int = 0
    var offset: Int = 0


    var selectedValue: Int = 0

    var binMode: Int = R.id.BINoff      //批量选择的bin模式按键
    /**
     * Last plan count and interval ids confirmed through showPlanNumberResult or
     * showPlanTimeResult. The isRunning=false path checks the matching radio button again from
     * these ids.
     */
    var planNumberId: Int = R.id.plannumber50

    var planTimeId: Int = R.id.plantime1s


    /**
     * Loaded in initListener and replayed by startBatteryAnimation, so it must be loaded before
     * startBatteryAnimation runs.
     */
    private lateinit var animation: Animation

    private var batteryFrameIndex: Int = 2//用于记录当前电池图标的索引

    var savedSelection: Int = -1

    /**
     * Written only by saveBrightness, under the single key "brightness".
     */
    var brightnessValues = HashMap<String, Int>()

    /**
     * Cleared by onMessageEvent and set again 200 ms later. Any code 5 event that arrives in
     * between is ignored.
     */
    var layoutChangeAllowed = true

    /**
     * Compares only against ORIENTATION_LANDSCAPE, so with an undefined orientation both this and
     * isPortrait return false.
     */
    fun isLandscape(context: Context): Boolean {
        val config = context.resources.configuration
        val orientation = config.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Counts as tablet when the screen layout size class is LARGE or bigger, or when the physical
     * diagonal reaches 7 inches. The diagonal comes from pixels divided by density per axis; for
     * example 1080x1920 px at 440 dpi gives about 2.45 by 4.36 inches, a diagonal near 5.0, so
     * only the size class could make that true.
     */
    fun isTablet(context: Context): Boolean {
        val layoutSize = context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        val isLarge = layoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)

        val widthInches = metrics.widthPixels / metrics.xdpi
        val heightInches = metrics.heightPixels / metrics.ydpi
        val diagonalInches = Math.sqrt(Math.pow(widthInches.toDouble(), 2.0) + Math.pow(heightInches.toDouble(), 2.0))

        return isLarge || diagonalInches >= 7
    }

    /**
     * Full opacity used by every enable/disable helper; disabled views use a fixed 0.5 instead.
     */
    val enabledAlpha = 1.0f

    /**
     * Returns (width, height) in pixels from the default display's metrics at call time, so the
     * pair swaps order after a rotation.
     */
    fun getScreenSize(context: Context): Pair<Int, Int> {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthPixels = displayMetrics.widthPixels
        val heightPixels = displayMetrics.heightPixels
        return Pair(widthPixels, heightPixels)
    }


    /**
     * Adds FLAG_KEEP_SCREEN_ON as a side effect, so the screen stays on while this window is
     * visible.
     */
    override fun getLayoutId(): Int {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return com.quatenor.ascy.R.layout.activity_control_portrait_screen
    }

    /**
     * The mic button's selected state mirrors the reported audio state, and its click handler
     * inverts that same flag before calling applyMute.
     */
    override fun showAudioState(isEnabled: Boolean) {
        micSwitch.isSelected = isEnabled
    }


    override fun showRange(currentDuration: Int, totalDuration: Int) {
        recTime.text = formatMinSec(currentDuration)
    }

    /**
     * While charging, the four-frame batteryFullAnimation runs and is started only if it is not
     * already running. Otherwise the animation is stopped and either a fixed icon is shown for
     * level 1 or a level-list drawable is used, with setImageLevel choosing the frame from level.
     * The drawable is cleared to null before each new one is set.
     */
    override fun showBattery(level: Int, isCharging: Boolean) {
        System.out.println("dgsfhdjsgfhs  level=" + level)
        if (isCharging) {
            viewControlBattery.setImageDrawable(null)
            viewControlBattery.setImageDrawable(batteryFullAnimation)
            if (!batteryFullAnimation.isRunning) {
                batteryFullAnimation.start()
            }
        } else {
            if (batteryFullAnimation.isRunning) {
                batteryFullAnimation.stop()
            }
            if (level == 1) {
                viewControlBattery.setImageDrawable(null)
                viewControlBattery.setImageDrawable(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_0_r))
            } else {
                viewControlBattery.setImageDrawable(null)
                viewControlBattery.setImageDrawable(resources.getDrawable(com.fendavel.resourcedidi.R.drawable.battery_level_sel))
                viewControlBattery.setImageLevel(level)
            }
        }
    }

    /**
     * An absent card hides the icon with GONE; alpha is reset to full only when the card is
     * present.
     */
    override fun showSdState(isPresent: Boolean) {
        viewControlSD.visibility = if (isPresent) View.VISIBLE else View.GONE
        if (isPresent) viewControlSD.alpha = this.enabledAlpha
    }

    /**
     * True means a recording or plan run is in progress, and each listed
     * view is then disabled and dimmed to 0.5. False re-enables them at full alpha. A view is only
     * touched when its state differs. The luminance controls are left alone while autoSwitch is
     * checked, and the plan sub-menus are always closed.
     */
    fun setControlsLocked(locked: Boolean) {
        if (!autoSwitch.isChecked) {
            setLuminanceControlsLocked(locked)
        }
        parPlanLy.visibility = View.GONE
        playTimeLy.visibility = View.GONE
        playPNumberLy.visibility = View.GONE
        if (textPlan.isEnabled != !locked) {
            textPlan.isEnabled = !locked
            textPlan.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (autoSwitch.isEnabled != !locked) {
            autoSwitch.isEnabled = !locked
            autoSwitch.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (rbPreview.isEnabled != !locked) {
            rbPreview.isEnabled = !locked
            rbPreview.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (rbVideo.isEnabled != !locked) {
            rbVideo.isEnabled = !locked
            rbVideo.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (rbPlan.isEnabled != !locked) {
            rbPlan.isEnabled = !locked
            rbPlan.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (BINoff.isEnabled != !locked) {
            BINoff.isEnabled = !locked
            BINoff.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (BIN1.isEnabled != !locked) {
            BIN1.isEnabled = !locked
            BIN1.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (BINon.isEnabled != !locked) {
            BINon.isEnabled = !locked
            BINon.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (viewControlSett.isEnabled != !locked) {
            viewControlSett.isEnabled = !locked
            viewControlSett.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (viewCamFile.isEnabled != !locked) {
            viewCamFile.isEnabled = !locked
            viewCamFile.alpha = if (!locked) enabledAlpha else 0.5f
        }
    }

    /**
     * Marks exactly one of the three mode buttons as selected. Only plan mode shows textPlan, and
     * it does not open the plan sub-menus; preview and video also hide textPlan and all three plan
     * menus. An id that matches none of the three changes nothing.
     */
    fun selectModeRadio(id: Int) {
        if (id == R.id.rbPreview) {
            rbPreview.isSelected = true
            rbVideo.isSelected = false
            rbPlan.isSelected = false
            textPlan.visibility = View.GONE
            parPlanLy.visibility = View.GONE
            playTimeLy.visibility = View.GONE
            playPNumberLy.visibility = View.GONE
        }
        if (id == R.id.rbVideo) {
            rbPreview.isSelected = false
            rbVideo.isSelected = true
            rbPlan.isSelected = false
            textPlan.visibility = View.GONE
            parPlanLy.visibility = View.GONE
            playTimeLy.visibility = View.GONE
            playPNumberLy.visibility = View.GONE
        }
        if (id == R.id.rbPlan) {
            rbPreview.isSelected = false
            rbVideo.isSelected = false
            rbPlan.isSelected = true
            textPlan.visibility = View.VISIBLE
        }

    }

    /**
     * Three exclusive overlay states: Sudoku shows the two horizontal and two vertical lines,
     * Sight shows the three circle views, and Off hides all seven. Each branch also sets the
     * selected flag on exactly one of the three buttons.
     */
    @SuppressLint("ResourceAsColor")
    fun selectGridMode(id: Int) {
        if (id == R.id.GridSudoku) {
            GridSudoku.isSelected = true
            GridSight.isSelected = false
            GridOff.isSelected = false
            across1.visibility = View.VISIBLE
            across2.visibility = View.VISIBLE
            vertical1.visibility = View.VISIBLE
            vertical2.visibility = View.VISIBLE

            circleAcross.visibility = View.GONE
            circleCircle.visibility = View.GONE
            circleVertical.visibility = View.GONE
        }
        if (id == R.id.GridSight) {
            GridSudoku.isSelected = false
            GridSight.isSelected = true
            GridOff.isSelected = false
            across1.visibility = View.GONE
            across2.visibility = View.GONE
            vertical1.visibility = View.GONE
            vertical2.visibility = View.GONE

            circleAcross.visibility = View.VISIBLE
            circleCircle.visibility = View.VISIBLE
            circleVertical.visibility = View.VISIBLE
        }
        if (id == R.id.GridOff) {
            GridSudoku.isSelected = false
            GridSight.isSelected = false
            GridOff.isSelected = true
            across1.visibility = View.GONE
            across2.visibility = View.GONE
            vertical1.visibility = View.GONE
            vertical2.visibility = View.GONE

            circleAcross.visibility = View.GONE
            circleCircle.visibility = View.GONE
            circleVertical.visibility = View.GONE
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initListener() {

        // The plan, bin and grid menus act as one group: opening any of them closes the others.
        // Closing the plan menu also closes its two sub-lists, the interval and count lists.
        textPlan.setOnClickListener {
            parPlanLy.visibility = if (parPlanLy.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            if (parPlanLy.visibility != View.VISIBLE) {
                playPNumberLy.visibility = View.GONE
                playTimeLy.visibility = View.GONE
            } else {
                parBinLy.visibility = View.GONE
                GridLy.visibility = View.GONE
            }
        }
        textBin.setOnClickListener {
            parBinLy.visibility = if (parBinLy.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            if (parBinLy.visibility == View.VISIBLE) {
                playPNumberLy.visibility = View.GONE
                playTimeLy.visibility = View.GONE
                parPlanLy.visibility = View.GONE
                GridLy.visibility = View.GONE
            }
        }

        textGridding.setOnClickListener {
            GridLy.visibility = if (GridLy.visibility != View.VISIBLE) View.VISIBLE else View.GONE
            if (GridLy.visibility == View.VISIBLE) {
                playPNumberLy.visibility = View.GONE
                playTimeLy.visibility = View.GONE
                parPlanLy.visibility = View.GONE
                parBinLy.visibility = View.GONE
            }
        }

        // The hdr panel toggles on its own and does not close or open the other menus.
        butLight.setOnClickListener {
            hdrLy.visibility = if (hdrLy.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        GridSudoku.setOnClickListener {
            selectGridMode(R.id.GridSudoku)
        }
        GridSight.setOnClickListener {
            selectGridMode(R.id.GridSight)
        }
        GridOff.setOnClickListener {
            selectGridMode(R.id.GridOff)
        }

        //设置
        viewControlSett.setOnClickListener {
            viewModel.goToDeviceSetting()
        }

        //返回
        viewControlBack.setOnClickListener {
            finish()
        }
        //相册
        viewCamFile.setOnClickListener {
            viewModel.goToDeviceAlbum()
        }

        //麦克风
        micSwitch.setOnClickListener {
            micSwitch.isSelected = !micSwitch.isSelected
            viewModel.applyMute(micSwitch.isSelected)
        }

        //录像、拍照、定影
        rbVideo.isSelected = true
        // Starts in video mode. The tag is set to the same resource id as the image so later code
        // can read the shutter state from the tag; showRecordResult switches it to
        // shutter_record_stop while recording.
        viewAction.setImageResource(com.fendavel.resourcedidi.R.mipmap.shutter_record)
        viewAction.tag = com.fendavel.resourcedidi.R.mipmap.shutter_record
        selectModeRadio(R.id.viewAction)
        // Mode changes are refused with a toast while the shutter tag shows recording. Otherwise
        // only the view model is asked to change mode; the buttons and shutter icon are updated in
        // setModeUi.
        rbPreview.setOnClickListener {
            if (viewAction.tag == com.fendavel.resourcedidi.R.mipmap.shutter_record_stop) {
                showToastRes(com.drameria.resourcelibrary.R.string.text_pls_stopvideo)
            } else {
                viewModel.changeWorkMode(CaseMode.CASE_MODE_PHOTO)
            }
        }
        rbPlan.setOnClickListener {
            if (viewAction.tag == com.fendavel.resourcedidi.R.mipmap.shutter_record_stop) {
                showToastRes(com.drameria.resourcelibrary.R.string.text_pls_stopvideo)
            } else {
                viewModel.changeWorkMode(CaseMode.CASE_MODE_PHOTO_PLAN)
            }
        }
        rbVideo.setOnClickListener {
            if (viewAction.tag == com.fendavel.resourcedidi.R.mipmap.shutter_record_stop) {
                showToastRes(com.drameria.resourcelibrary.R.string.text_pls_stopvideo)
            } else {
                viewModel.changeWorkMode(CaseMode.CASE_MODE_VIDEO)
            }
        }

        //拍照、录像
        viewAction.setOnClickListener { view ->
            view.onThrottledClick(ShutterClickAction(this))
        }

        // The coroutine runs in viewModelScope, so it is tied to the view model's lifetime rather
        // than the activity's.
        autoSwitch.setOnClickListener {
            viewModel.viewModelScope.launch {
                AutoSwitchBrightnessCoroutine(this@ControlActivityFirstGeneration).execute()
            }
        }


        //动画
        batteryFullAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_0), 250)
        // Together with the line above, the charging animation cycles battery states 0 to 3 at 250
        // ms per frame, a one second loop started by showBattery. The high, mid and low animations
        // use the later states at 200 ms per frame, with three, two and one frames.
        batteryFullAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_1), 250)
        batteryFullAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_2), 250)
        batteryFullAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_3), 250)

        batteryHighAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_1), 200)
        batteryHighAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_2), 200)
        batteryHighAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_3), 200)

        batteryMidAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_2), 200)
        batteryMidAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_3), 200)

        batteryLowAnimation.addFrame(resources.getDrawable(com.fendavel.resourcedidi.R.mipmap.ic_battery_state_3), 200)

        // The view animation that startBatteryAnimation replays after each run while it cycles
        // through batteryIcons.
        animation = AnimationUtils.loadAnimation(this, com.quatenor.ascy.R.anim.battery_animation)

        // Mutable holder handed to BrightnessSeekBarListener so the listener can keep a progress
        // value between callbacks. It is not read anywhere else in this activity.
        val mProgress = Ref.IntRef()

        //可调节亮度的滑竿回调
        SeekBarLuminance.setOnSeekBarChangeListener(BrightnessSeekBarListener(mProgress, this))

        //计划时间
        playTime.setOnClickListener {
            // Opening the interval list closes the count list, and the count button does the
            // reverse, so at most one of the two lists is open.
            if (playPNumberLy.visibility == View.VISIBLE) {
                playPNumberLy.visibility = View.GONE
            }
            playTimeLy.visibility = if (playTimeLy.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        //计划拍摄次数
        playPNumber.setOnClickListener {
            if (playTimeLy.visibility == View.VISIBLE) {
                playTimeLy.visibility = View.GONE
            }
            playPNumberLy.visibility = if (playPNumberLy.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        // RadioGroup reports a change even when code checks a button, so the restore paths in
        // showPlanNumberResult, showPlanTimeResult and showBinResult also send the restored choice
        // back to the view model through these handlers.
        playPNumberLy.setOnCheckedChangeListener { group, checkedId ->
            applyPlanNumber(checkedId)
        }

        playTimeLy.setOnCheckedChangeListener { group, checkedId ->
            applyPlanTime(checkedId)
        }

        parBinLy.setOnCheckedChangeListener { group, checkedId ->
            applyBinMode(checkedId)
        }

        // Button to zoom level: zoomFull is 1, zoom1x is 2, zoom2x is 3, zoom3x is 4;
        // setZoomLevelUi maps the level back to the selected button.
        zoomFull.setOnClickListener {
            setZoomLevelUi(1f)
        }
        zoom1x.setOnClickListener {
            setZoomLevelUi(2f)
        }
        zoom2x.setOnClickListener {
            setZoomLevelUi(3f)
        }
        zoom3x.setOnClickListener {
            setZoomLevelUi(4f)
        }

    }

    /**
     * initPageData sends it message 2 once. What that message does is decided inside
     * MessageHandler.
     */
    @SuppressLint("HandlerLeak") val handler: Handler = MessageHandler()

    val batteryFullAnimation = AnimationDrawable()
    val batteryHighAnimation = AnimationDrawable()
    val batteryMidAnimation = AnimationDrawable()
    val batteryLowAnimation = AnimationDrawable()

    /**
     * Progress runs from 0 to 100 and is split at 48 and 80 into three exposure segments by
     * progressToExposure.
     */
    val maxProgress = 100

    /**
     * minOffset is the exposure that progress 0 maps to and the floor of the first segment in
     * exposureToSliderValue. exposureBase (1,000,000) is the boundary between the middle and top
     * segments.
     */
    val minOffset = 20
    val exposureBase: Int = 1000_000

    val upperProgressThreshold = maxProgress * 0.8  // = 80.0
    val midProgressThreshold = upperProgressThreshold * 0.6   // = 48.0
    val upperProgressSpan = maxProgress * 0.2   // = 20.0
    val lowerProgressSpan = upperProgressThreshold * 0.4  // = 32.0

    /**
     * The four icons startBatteryAnimation steps through, starting at index 2.
     */
    private val batteryIcons = arrayOf(
        com.fendavel.resourcedidi.R.mipmap.ic_battery_state_0,
        com.fendavel.resourcedidi.R.mipmap.ic_battery_state_1,
        com.fendavel.resourcedidi.R.mipmap.ic_battery_state_2,
        com.fendavel.resourcedidi.R.mipmap.ic_battery_state_3
    )

    /**
     * White hairline stroke dashed 15 px on and 15 px off, used by drawGridLines.
     */
    private val dividerPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        pathEffect = DashPathEffect(floatArrayOf(15f, 15f), 0f)
    }
    /**
     * Registered in initPageData and unregistered in onDestroy. Unregistering a receiver that was
     * never registered throws IllegalArgumentException, so the two calls must stay paired.
     */
    private val screenOffReceiver = ScreenOffReceiver()
    /**
     * Set in initPageData and removed in onDestroy; onDestroy throws if initPageData never
     * assigned it.
     */
    private lateinit var lifecycleObserver: AppLifecycleObserver

    /**
     * Draws a rule-of-thirds grid, two vertical and two horizontal dashed lines. On a 900x600
     * canvas the lines fall at x=300, x=600, y=200 and y=400.
     */
    fun drawGridLines(canvas: Canvas) {
        val third = canvas.height / 3.0f
        val thirdX = canvas.width / 3.0f
        canvas.drawLine(thirdX, 0.0f, thirdX, canvas.height.toFloat(), dividerPaint)
        val twoThirds = 2 * third
        canvas.drawLine(2 * thirdX, 0.0f, 2 * thirdX, canvas.height.toFloat(), dividerPaint)
        canvas.drawLine(0.0f, third, canvas.width.toFloat(), third, dividerPaint)
        canvas.drawLine(0.0f, twoThirds, canvas.width.toFloat(), twoThirds, dividerPaint)
    }

    /**
     * The view model gets this activity as its view first, then the live stream is attached to
     * viewPlayerContainer. The two Ref holders and the BooleanRef, which starts true, are shared
     * with AppLifecycleObserver so it keeps counts across process lifecycle events.
     */
    override fun initPageData(bundle: Bundle?) {
        viewModel.initEvent(this)

        viewModel.attachLiveStream(viewPlayerContainer)

        handler.sendEmptyMessage(2)

        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(screenOffReceiver, intentFilter)

        val activityStopCount = Ref.IntRef()
        val destroyCount = Ref.IntRef()

        val finished = Ref.BooleanRef()
        finished.element = true

        lifecycleObserver = AppLifecycleObserver(activityStopCount, finished, this, destroyCount)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)


        // Any refresh callback closes this screen and shows the lost-device toast whether
        // isConnected is true or false. The other two callbacks are ignored.
        WifiStatusObserver.instance.addWifiStateListener(this, object : WifiStatusObserver.WifiStateListener {
            override fun onWifiRefresh(isConnected: Boolean) {
                finish()
                showToastRes(com.drameria.resourcelibrary.R.string.lost_device)
            }
            override fun onWifiStateChanged(isEnabled: Boolean) {}
            override fun onWifiUpdate(isConnected: Boolean) {}
        })


        zoomTranslateDoubleTapController = zoomTap
        zoomTranslateDoubleTapController.setOnClickListenerEvent(this)
        // These only request an orientation; the layout swap is done by applyOrientationLayout
        // once the change reaches onConfigurationChanged.
        fullBut.setOnClickListener {
            setOrientation(true)
        }
        viewControlBackLand.setOnClickListener {
            setOrientation(false)
        }
        zoomFull.isSelected = true
        // setOnClickListener replaces any earlier listener, so this toggle and the zoom handler
        // set in initListener cannot both be active on zoom1x; whichever is registered last
        // decides what a tap does.
        zoom1x.setOnClickListener {
            zoom1x.isSelected = !zoom1x.isSelected
        }

        val screenSize = getScreenSize(this)
        screenWidth = screenSize.first
        screenHeight = screenSize.second

    }

    /**
     * Each range restarts its own scale rather than adding to the previous one. From minOffset to
     * 50,000 gives 0-32, for example 50,000 gives 32; 50,001 to 1,000,000 gives 0-32, for example
     * 525,000 gives 16; 1,000,001 to 5,000,000 gives 0-20, for example 3,000,000 gives 10. Inputs
     * above 5,000,000 return 0, and inputs below minOffset give a negative value. Integer division
     * truncates toward zero.
     */
    fun exposureToSliderValue(data: Int): Int {
        var result = 0
        if (data <= 50000) {
            result = (data - minOffset) * 32 / (50000 - minOffset)
        }
        if (data in 50001..1000000) {
            result = (data - 50000) * 32 / (exposureBase - 50000)
        }
        if (data in 1000001..5000000) {
            result = (data - exposureBase) * 20 / (5000000 - exposureBase)
        }
        return result
    }

    /**
     * Uses the same flag as setControlsLocked. On false the three alphas are forced back
     * to full even when isEnabled was already correct, which also undoes dimming applied to
     * autoSwitch elsewhere.
     */
    fun setLuminanceControlsLocked(locked: Boolean) {
        System.out.println("sdhfgudighsuig " + locked)
        if (SeekBarLuminance.isEnabled != !locked) {
            SeekBarLuminance.isEnabled = !locked
            SeekBarLuminance.alpha = if (!locked) enabledAlpha else 0.5f
        }
        if (atxt14.isEnabled != !locked) {
            atxt14.isEnabled = !locked
            atxt14.alpha = if (locked) 0.5f else enabledAlpha
        }

        if (!locked) {
            atxt14.alpha = enabledAlpha
            SeekBarLuminance.alpha = enabledAlpha
            autoSwitch.alpha = enabledAlpha
        }
    }

    /**
     * Unlike setControlsLocked, true here enables the plan time and count buttons.
     */
    fun setPlanControlsEnabled(enabled: Boolean) {
        if (plantime1s.isEnabled != enabled) {
            plantime1s.isEnabled = enabled
            plantime1s.alpha = if (enabled) enabledAlpha else 0.5f
        }
        if (plantime3s.isEnabled != enabled) {
            plantime3s.isEnabled = enabled
            plantime3s.alpha = if (enabled) enabledAlpha else 0.5f
        }
        if (plantime5s.isEnabled != enabled) {
            plantime5s.isEnabled = enabled
            plantime5s.alpha = if (enabled) enabledAlpha else 0.5f
        }
        if (plantime10s.isEnabled != enabled) {
            plantime10s.isEnabled = enabled
            plantime10s.alpha = if (enabled) enabledAlpha else 0.5f
        }

        if (plannumber50.isEnabled != enabled) {
            plannumber50.isEnabled = enabled
            plannumber50.alpha = if (enabled) enabledAlpha else 0.5f
        }
        if (plannumber100.isEnabled != enabled) {
            plannumber100.isEnabled = enabled
            plannumber100.alpha = if (enabled) enabledAlpha else 0.5f
        }
        if (plannumber200.isEnabled != enabled) {
            plannumber200.isEnabled = enabled
            plannumber200.alpha = if (enabled) enabledAlpha else 0.5f
        }


    }

    /**
     * Divides both sides by their greatest common divisor, for example 1920x1080 gives gcd 120 and
     * returns 16 to 9. A zero side returns (1, 0) or (0, 1), and 0x0 throws ArithmeticException
     * because the gcd is 0.
     */
    fun computeAspectRatio(width: Int, height: Int): Pair<Int, Int> {
        fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)
        val gcdValue = gcd(width, height)
        return Pair(width / gcdValue, height / gcdValue)
    }

    /**
     * Three linear segments on the 0-100 scale, computed in Double and truncated with toInt.
     * Progress up to 48 maps from minOffset to 50,000; for example 24 gives 24*49980/48+20 =
     * 25,010. Progress from 48 to 80 maps from 50,000 to 1,000,000, and progress from 80 to 100
     * maps from 1,000,000 to 5,000,000. Progress above 100 leaves exposure at 0. The result is
     * also stored in the exposureTime field.
     */
    fun progressToExposure(progress: Int): Int {
        var exposure = 0

        if (upperProgressThreshold >= progress) {
            System.out.println("jkhahfahdai  前80")
            //前80
            if (midProgressThreshold >= progress) {
                System.out.println("jkhahfahdai  前80 的 前60")
                //前80的前60
                exposure = (progress * (50000 - minOffset) / midProgressThreshold + minOffset).toInt()
            } else if (progress > midProgressThreshold) {
                System.out.println("jkhahfahdai  前80 的 后40 bush")
                //前80的后40
                exposure = ((progress - midProgressThreshold) * (exposureBase - 50000) / lowerProgressSpan + 50000).toInt()

                // Middle-segment values are rounded down onto a 50,000 grid, and an exact multiple
                // drops one step. For example progress 60 gives 12*950000/32+50000 = 406,250,
                // which becomes 400,000. Progress 80 gives exactly 1,000,000, which no range
                // matches, so it is kept.
                if (exposure in 50001..100000) {
                    exposure = 50000
                }
                if (exposure in 100001..150000) {
                    exposure = 100000
                }
                if (exposure in 150001..200000) {
                    exposure = 150000
                }
                if (exposure in 200001..250000) {
                    exposure = 200000
                }
                if (exposure in 250001..300000) {
                    exposure = 250000
                }

                if (exposure in 300001..350000) {
                    exposure = 300000
                }
                if (exposure in 350001..400000) {
                    exposure = 350000
                }
                if (exposure in 400001..450000) {
                    exposure = 400000
                }
                if (exposure in 450001..500000) {
                    exposure = 450000
                }
                if (exposure in 500001..550000) {
                    exposure = 500000
                }

                if (exposure in 550001..600000) {
                    exposure = 550000
                }
                if (exposure in 600001..650000) {
                    exposure = 600000
                }
                if (exposure in 650001..700000) {
                    exposure = 650000
                }
                if (exposure in 700001..750000) {
                    exposure = 700000
                }
                if (exposure in 750001..800000) {
                    exposure = 750000
                }

                if (exposure in 800001..850000) {
                    exposure = 800000
                }
                if (exposure in 850001..900000) {
                    exposure = 850000
                }
                if (exposure in 900001..950000) {
                    exposure = 900000
                }
                if (exposure in 950001..999999) {
                    exposure = 950000
                }
            }
        } else if (progress <= maxProgress) {
            //后20
            val exposureTime = ((progress - upperProgressThreshold) * (5000000 - exposureBase) / upperProgressSpan + exposureBase).toInt()
            // This local exposureTime shadows the field; the field is written at the end. Each
            // progress step here adds 200,000, for example 82 gives 1,400,000.
            exposure = exposureTime
            System.out.println("jkfbnhgjkdgjkdh   " + exposureTime)
            // Snaps to whole multiples of 1,000,000. Up to 1,500,000 rounds down to 1,000,000, and
            // anything above a multiple rounds up to the next one; for example 83 gives 1,600,000,
            // which becomes 2,000,000. Exact multiples such as 85 (2,000,000) and 100 (5,000,000)
            // match no range and stay.
            if (exposureTime in 1000001..1500000) {
                exposure = 1000000
            }
            if (exposureTime in 1500001..1999999) {
                exposure = 2000000
            }
            if (exposureTime in 2000001..2999999) {
                exposure = 3000000
            }
            if (exposureTime in 3000001..3999999) {
                exposure = 4000000
            }
            if (exposureTime in 4000001..4999999) {
                exposure = 5000000
            }
        }
        exposureTime = exposure
        return exposure
    }

    /**
     * Applies one device parameter. A brightness that fails to parse becomes 0, and any brightness
     * other than 50 unchecks autoSwitch. The plan keys only update the button label and stored id
     * through the isRunning=true path, without checking a radio button. Values not listed, and the
     * isp_auto key, change nothing.
     */
    override fun showInfo(name: String, value: String) {
        when (name) {
            "isp_auto" -> {
            }
            "brightness" -> {
                var brightness: Int = value.toIntOrNull() ?: 0
                SeekBarLuminance.setProgress(brightness)
                if (brightness != 50) {
                    autoSwitch.isChecked = false
                }
            }
            "snap_cnt" -> {
                if (value == "50P") {
                    showPlanNumberResult(true, R.id.plannumber50)
                }
                if (value == "100P") {
                    showPlanNumberResult(true, R.id.plannumber100)
                }
                if (value == "200P") {
                    showPlanNumberResult(true, R.id.plannumber200)
                }
            }
            "snap_mode" -> {
                if (value == "1S") {
                    showPlanTimeResult(true, R.id.plantime1s)
                }
                if (value == "3S") {
                    showPlanTimeResult(true, R.id.plantime3s)
                }
                if (value == "5S") {
                    showPlanTimeResult(true, R.id.plantime5s)
                }
                if (value == "10S") {
                    showPlanTimeResult(true, R.id.plantime10s)
                }
            }
        }
    }

    fun saveBrightness() {
        brightnessValues.put("brightness", SeekBarLuminance.progress)
    }

    /**
     * Sends the chosen id with its device string to the view model. Ids outside the three plan
     * buttons are ignored, and applyPlanTime follows the same pattern.
     */
    fun applyPlanNumber(checkedId: Int) {
        when (checkedId) {
            R.id.plannumber50 -> {
                viewModel.applyPlanNumber(checkedId, "50P")
            }
            R.id.plannumber100 -> {
                viewModel.applyPlanNumber(checkedId, "100P")
            }
            R.id.plannumber200 -> {
                viewModel.applyPlanNumber(checkedId, "200P")
            }
        }
    }

    fun applyPlanTime(checkedId: Int) {
        when (checkedId) {
            R.id.plantime1s -> {
                viewModel.applyPlanTime(checkedId, "1S")
            }
            R.id.plantime3s -> {
                viewModel.applyPlanTime(checkedId, "3S")
            }
            R.id.plantime5s -> {
                viewModel.applyPlanTime(checkedId, "5S")
            }
            R.id.plantime10s -> {
                viewModel.applyPlanTime(checkedId, "10S")
            }
        }
    }

    /**
     * BIN1 and BINoff both send "0" and only BINon sends "1". The view model still receives the
     * distinct checked id.
     */
    fun applyBinMode(checkedId: Int) {
        when (checkedId) {
            R.id.BIN1 -> {
                viewModel.setBin(checkedId, "0")
            }
            R.id.BINon -> {
                viewModel.setBin(checkedId, "1")
            }
            R.id.BINoff -> {
                viewModel.setBin(checkedId, "0")
            }
        }
    }

    override fun showVideoSize(width: Int, height: Int) {
    }

    override fun needsEventBus(): Boolean {
        return true
    }

    /**
     * Only event code 5 is handled. While recording in portrait it only hides the hdr panel. While
     * recording in landscape it toggles lly1 and makes the hdr panel, the zoom bar and, when not
     * portrait, the mode buttons follow it. Handler() uses the main looper here because the
     * subscriber runs on the main thread. When not recording, it toggles only the zoom bar, and
     * only outside portrait.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent<String>) {
        LogUtil.logDebug("1123444 onMessageEvent  event=" + event)

        if (event.code == 5) {
            val recording = viewModel.recording
            if (recording) {
                if (!isLandscape(this)) {
                    if (hdrLy.visibility == View.VISIBLE) hdrLy.visibility = View.GONE
                } else {
                    if (layoutChangeAllowed) {
                        layoutChangeAllowed = false
                        lly1.visibility = if (lly1.visibility != View.VISIBLE) View.VISIBLE else View.GONE
                        hdrLy.visibility = if (lly1.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                        zoomLy.visibility = if (lly1.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                        if (!isPortrait()) {
                            rbVideo.visibility = if (lly1.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                            rbPreview.visibility = if (lly1.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                            rbPlan.visibility = if (lly1.visibility == View.VISIBLE) View.VISIBLE else View.GONE
                        }
                        Handler().postDelayed({
                            layoutChangeAllowed = true
                        }, 200)
                    }
                }
            } else {
                if (!isPortrait()) {
                    zoomLy.visibility = if (zoomLy.visibility != View.VISIBLE) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Compares the system's first locale language with the one stored in AppContext.appName. If
     * they differ and a value was already stored, the activity finishes; for example "en" stored
     * and "de" now closes it on resume. The current language is stored either way.
     */
    override fun onResume() {
        super.onResume()
        val locale: Locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().configuration.locales.get(0)
        } else {
            locale = Resources.getSystem().configuration.locale
        }
        val languageCode: String = locale.language
        if (languageCode != AppContext.appName) {
            if (AppContext.appName != "") {
                finish()
            }
        }

        System.out.println("siughduiastgf7asuy ==" + languageCode + " ==" + AppContext.appName)
        AppContext.appName = languageCode
    }

    override fun onBackPressedSupport() {
        super.onBackPressedSupport()
        System.out.println("akjhkahdjkaakdlakdla 返回")
    }

    /**
     * appName is cleared so the next instance's first onResume stores a language without
     * finishing.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(screenOffReceiver)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        AppContext.appName = ""
    }

    /**
     * Both photo modes send "PHOTO" to the settings screen; every other work mode sends
     * "NORM_REC".
     */
    override fun openDeviceSettings() {
        val intent: Intent
        intent = Intent(this, TestCamSettingActivityFirstGeneration::class.java)
        var currMode = "NORM_REC"
        when (viewModel.workMode) {
            CaseMode.CASE_MODE_PHOTO -> currMode = "PHOTO"
            CaseMode.CASE_MODE_PHOTO_PLAN -> currMode = "PHOTO"
            else -> {}
        }
        intent.putExtra("currMode", currMode)
        startActivity(intent)
    }

    override fun showMessage(messageRes: Int) {
        showToastRes(messageRes)
    }

    fun showLoading() {

    }

    /**
     * Each known mode sets the shutter image and matching tag, passes the mode to the view model
     * and selects its button. Any other mode is ignored.
     */
    override fun setModeUi(mode: CaseMode) {
        System.out.println("sahfuasifhkasuf " + mode)
        when (mode) {
            CaseMode.CASE_MODE_PHOTO -> {
                viewAction.setImageResource(com.fendavel.resourcedidi.R.mipmap.shutter_capture)
                viewAction.tag = com.fendavel.resourcedidi.R.mipmap.shutter_capture
                viewModel.setMode(mode)
                selectModeRadio(R.id.rbPreview)
            }

            CaseMode.CASE_MODE_VIDEO -> {
                viewAction.setImageResource(com.fendavel.resourcedidi.R.mipmap.shutter_record)
                viewAction.tag = com.fendavel.resourcedidi.R.mipmap.shutter_record
                viewModel.setMode(mode)
                selectModeRadio(R.id.rbVideo)
            }


            CaseMode.CASE_MODE_PHOTO_PLAN -> {
                viewAction.setImageResource(com.fendavel.resourcedidi.R.mipmap.shutter_capture)
                viewAction.tag = com.fendavel.resourcedidi.R.mipmap.shutter_capture
                viewModel.setMode(mode)
                selectModeRadio(R.id.rbPlan)
            }

            else -> {}
        }
    }

    /**
     * The sensor variants let the device flip between both landscape, or both portrait,
     * directions.
     */
    fun setOrientation(horizontal: Boolean) {
        requestedOrientation = if (horizontal) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }

    /**
     * Landscape enters fullscreen immersive mode with the navigation bar hidden; portrait clears
     * those flags. Constraints are cloned from the other layout resource and applied to the
     * existing root, so views and their listeners survive. applyTo also applies the cloned
     * visibilities, so showRecordingState runs afterwards to restore them, and recTime is shown
     * again when the shutter tag says recording.
     */
    fun applyOrientationLayout(horizontal: Boolean) {
        val root = findViewById<ConstraintLayout>(R.id.control_ly)
        if (horizontal) {
            window.attributes = window.attributes.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // 隐藏虚拟按键

            val constraintSet = ConstraintSet().apply {
                clone(this@ControlActivityFirstGeneration, com.quatenor.ascy.R.layout.activity_control)
            }
            constraintSet.applyTo(root)
            rbVideo.visibility = View.GONE
            rbPreview.visibility = View.GONE
            rbPlan.visibility = View.GONE
        } else {
            window.attributes = window.attributes.apply {
                flags = flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

            val constraintSet = ConstraintSet().apply {
                clone(this@ControlActivityFirstGeneration, com.quatenor.ascy.R.layout.activity_control_portrait_screen)
            }
            constraintSet.applyTo(root)
        }
        showRecordingState(viewModel.recording)
        if (viewAction.tag == com.fendavel.resourcedidi.R.mipmap.shutter_record_stop) {
            recTime.visibility = View.VISIBLE
        }
        showVideoSize(gain, offset)
    }

    /**
     * When not recording, every listed view is hidden with GONE, and in portrait the mode buttons
     * and shutter become INVISIBLE so they keep their layout space. When recording, lly1 and
     * recTime are only ever turned on. The shutter group is restored only if the shutter was not
     * visible, which keeps repeated calls from re-showing views the user toggled.
     */
    override fun showRecordingState(isRecording: Boolean) {
        if (!isRecording) {
            hdrLy.visibility = if (isRecording) View.VISIBLE else View.GONE
            viewAction.visibility = if (isRecording) View.VISIBLE else View.GONE
            viewCamFile.visibility = if (isRecording) View.VISIBLE else View.GONE
            viewControlSett.visibility = if (isRecording) View.VISIBLE else View.GONE
            lly1.visibility = if (isRecording) View.VISIBLE else View.GONE
            System.out.println("ioofugj8fiujg8idfugj " + isRecording)
            viewControlSD.visibility = if (isRecording) View.VISIBLE else View.GONE
            viewControlBattery.visibility = if (isRecording) View.VISIBLE else View.GONE
            recTime.visibility = if (isRecording) View.VISIBLE else View.GONE
            planText.visibility = if (isRecording) View.VISIBLE else View.GONE
            micSwitch.visibility = if (isRecording) View.VISIBLE else View.GONE
            rigLy.visibility = if (isRecording) View.VISIBLE else View.GONE
            if (isPortrait()) {
                rbVideo.visibility = View.INVISIBLE
                rbPreview.visibility = View.INVISIBLE
                rbPlan.visibility = View.INVISIBLE
                viewAction.visibility = View.INVISIBLE
            }
        } else {
            if (isPortrait()) {
                if (lly1.visibility != View.VISIBLE) {
                    lly1.visibility = View.VISIBLE
                }
                if (recTime.visibility != View.VISIBLE && viewAction.tag == com.fendavel.resourcedidi.R.mipmap.shutter_record_stop) {
                    recTime.visibility = View.VISIBLE
                }
            }
            if (viewAction.visibility != View.VISIBLE) {
                if (isPortrait()) {
                    rbVideo.visibility = View.VISIBLE
                    rbPreview.visibility = View.VISIBLE
                    rbPlan.visibility = View.VISIBLE
                    zoomLy.visibility = View.VISIBLE
                }
                viewAction.visibility = View.VISIBLE
                viewAction.visibility = View.VISIBLE
                viewCamFile.visibility = View.VISIBLE
                viewControlSett.visibility = View.VISIBLE
                viewControlBattery.visibility = View.VISIBLE
                micSwitch.visibility = View.VISIBLE
                rigLy.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Clears all four buttons, then selects the one for the level. Any level other than 1-4 leaves
     * none selected but is still passed to zoomTap.
     */
    fun setZoomLevelUi(zoomLevel: Float) {
        zoomFull.isSelected = false
        zoom1x.isSelected = false
        zoom2x.isSelected = false
        zoom3x.isSelected = false
        if (zoomLevel == 1f) {
            zoomFull.isSelected = true
        } else if (zoomLevel == 2f) {
            zoom1x.isSelected = true
        } else if (zoomLevel == 3f) {
            zoom2x.isSelected = true
        } else if (zoomLevel == 4f) {
            zoom3x.isSelected = true
        }
        zoomTap.setZoomLevel(zoomLevel)
    }


    /**
     * Assumes the activity receives rotation here rather than being recreated; any non-landscape
     * orientation gets the portrait layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        applyOrientationLayout(isLandscape)
    }

    /**
     * The shutter tag set to shutter_record_stop is the recording marker checked by the mode
     * buttons, applyOrientationLayout and showRecordingState. Starting forces video mode and its
     * button. Stopping resets the icon only when the work mode is video.
     */
    override fun showRecordResult(isRecording: Boolean) {


        recTime.visibility = if (isRecording) View.VISIBLE else View.GONE
        setControlsLocked(isRecording)

        if (isRecording) {
            viewAction.setImageResource(com.fendavel.resourcedidi.R.mipmap.shutter_record_stop)
            viewAction.tag = com.fendavel.resourcedidi.R.mipmap.shutter_record_stop

            viewModel.setMode(CaseMode.CASE_MODE_VIDEO)
            selectModeRadio(R.id.rbVideo)
            rbVideo.isSelected = true
        } else {
            if (viewModel.workMode === CaseMode.CASE_MODE_VIDEO) {
                viewAction.setImageResource(com.fendavel.resourcedidi.R.mipmap.shutter_record)
                viewAction.tag = com.fendavel.resourcedidi.R.mipmap.shutter_record
            }
        }

        // These run after setControlsLocked, so these views end fully opaque even when it has
        // just disabled them.
        viewAction.alpha = this.enabledAlpha
        rbVideo.alpha = this.enabledAlpha
        rbPreview.alpha = this.enabledAlpha
        rbPlan.alpha = this.enabledAlpha
        viewControlSett.alpha = this.enabledAlpha
        viewCamFile.alpha = this.enabledAlpha
    }

    /**
     * Clears the progress text and unlocks the controls without changing the selected mode.
     */
    override fun showPlanCancelled() {
        planText.text = ""
        planText.visibility = View.GONE

        setControlsLocked(false)
    }

    /**
     * true stores the id and copies that button's text to the count button. false re-applies the
     * stored id through the true path and then checks its radio button, which triggers
     * applyPlanNumber through the group listener. planNumberId starts at plannumber50, so a
     * restore before any result checks 50.
     */
    override fun showPlanNumberResult(isRunning: Boolean, planNumber: Int) {
        if (isRunning) {
            planNumberId = planNumber
            when (planNumber) {
                R.id.plannumber50 -> {
                    playPNumber.text = plannumber50.text
                }
                R.id.plannumber100 -> {
                    playPNumber.text = plannumber100.text
                }
                R.id.plannumber200 -> {
                    playPNumber.text = plannumber200.text
                }
            }
        } else {
            showPlanNumberResult(true, planNumberId)
            when (planNumberId) {
                R.id.plannumber50 -> {
                    plannumber50.isChecked = true
                }
                R.id.plannumber100 -> {
                    plannumber100.isChecked = true
                }
                R.id.plannumber200 -> {
                    plannumber200.isChecked = true
                }
            }
        }
    }

    /**
     * Same pattern for the interval: true stores the id and sets the label, false restores and
     * re-checks the stored id, starting from plantime1s.
     */
    override fun showPlanTimeResult(isRunning: Boolean, planTime: Int) {
        if (isRunning) {
            planTimeId = planTime
            when (planTime) {
                R.id.plantime1s -> {
                    playTime.text = plantime1s.text
                }
                R.id.plantime3s -> {
                    playTime.text = plantime3s.text
                }
                R.id.plantime5s -> {
                    playTime.text = plantime5s.text
                }
                R.id.plantime10s -> {
                    playTime.text = plantime10s.text
                }
            }
        } else {
            showPlanTimeResult(true, planTimeId)
            when (planTimeId) {
                R.id.plantime1s -> {
                    plantime1s.isChecked = true
                }
                R.id.plantime3s -> {
                    plantime3s.isChecked = true
                }
                R.id.plantime5s -> {
                    plantime5s.isChecked = true
                }
                R.id.plantime10s -> {
                    plantime10s.isChecked = true
                }
            }
        }
    }

    /**
     * Controls are locked on every call, even when capturing is false. While capturing, the screen
     * switches to plan mode if needed and shows progress as beat/sum in the format string, for
     * example beat "3" and sum "50" give "3/50".
     */
    override fun showStatus(capturing: Boolean, sum: String, beat: String) {
        setControlsLocked(true)
        if (capturing) {
            if (viewModel.workMode != CaseMode.CASE_MODE_PHOTO_PLAN) {
                viewAction.setImageResource(com.fendavel.resourcedidi.R.mipmap.shutter_capture)
                viewAction.tag = com.fendavel.resourcedidi.R.mipmap.shutter_capture
                viewModel.setMode(CaseMode.CASE_MODE_PHOTO_PLAN)
                rbPlan.isSelected = true
            }
            planText.visibility = View.VISIBLE
            planText.text = String.format(getString(com.drameria.resourcelibrary.R.string.text_tip_photoing), beat + "/" + sum)
            selectModeRadio(R.id.rbPlan)
        }
    }

    /**
     * Opens the album through SkipActivity2 without finishing this activity.
     */
    override fun showStopped() {

        val intent = Intent(this, SkipActivity2::class.java)
        intent.putExtra(SkipActivity2.START_TYPE_KEY, SkipActivity2.START_TYPE_CAMERA_ALBUM)
        startActivity(intent)
    }

    /**
     * The three keys are the ones showInfo handles, so the replies can restore auto mode, plan
     * count and interval on screen.
     */
    override fun showPlaying() {
        viewModel.requestParam("isp_auto")
        viewModel.requestParam("snap_cnt")
        viewModel.requestParam("snap_mode")
    }

    fun setScaleSelected(id: Int) {

    }

    /**
     * The listener is set right after the animation is started. Each end advances the index modulo
     * 4 and restarts the same animation, so the icons cycle 2, 3, 0, 1 and on until the view's
     * animation is cleared. Calling again replaces the listener instead of adding a second one.
     */
    fun startBatteryAnimation() {
        viewControlBattery.setImageResource(batteryIcons[batteryFrameIndex])
        viewControlBattery.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // 更新索引，循环使用数组
                batteryFrameIndex = (batteryFrameIndex + 1) % batteryIcons.size
                // 设置新图标
                viewControlBattery.setImageResource(batteryIcons[batteryFrameIndex])
                // 启动动画
                viewControlBattery.startAnimation(animation)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
    }

    /**
     * Same store-and-restore pattern as the plan results. binMode starts at BINoff, and
     * re-checking a button calls applyBinMode through the group listener.
     */
    override fun showBinResult(isRunning: Boolean, bin: Int) {
        if (isRunning) {
            binMode = bin
        } else {
            showBinResult(true, binMode)
            when (binMode) {
                R.id.BIN1 -> {
                    BIN1.isChecked = true
                }
                R.id.BINoff -> {
                    BINoff.isChecked = true
                }
                R.id.BINon -> {
                    BINon.isChecked = true
                }
            }
        }
    }

    /**
     * Failed results are dropped. Only video start and stop change the screen; all other actions
     * are ignored here.
     */
    override fun onShutterCallback(result: ShutterResult) {
        if (!result.success) {
            return
        }

        System.out.println("====onShutterCallback:" + result.action)
        when (result.action) {
            CaptureAction.ActionVideoStart -> {
                showRecordResult(true)
            }

            CaptureAction.ActionVideoStop -> {
                showRecordResult(false)
            }

            else -> {}
        }
    }
}
