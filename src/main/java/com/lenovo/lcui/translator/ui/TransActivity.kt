/*
 * Hosts the translator's main screen: a horizontal paging layout with a history list on the left,
 * the home view in the centre and account settings on the right. It wires translation, service,
 * network and missing-voice events to UI state, and runs the floating window, screen-capture
 * consent and record-audio permission flows. Screen capture follows a fixed order: binding the
 * projection service triggers the consent screen, and the result either configures recording or
 * unbinds again. The companion's handler and mDestroyStop are shared by all instances. onDestroy
 * arms a process exit about 400 ms later, and onCreate, onResume and onRestoreInstanceState cancel
 * the queued message, so a recreated activity is not ended with the old one.
 */
package com.lenovo.lcui.translator.ui

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.view.WindowManager

import com.lenovo.lcui.base.components.AppPermissions
import com.lenovo.lcui.base.components.NetworkStateHelper
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.base.components.checkFloatViewPermission
import com.lenovo.lcui.base.components.gotoFloatViewPermission
import com.lenovo.lcui.base.components.safe
import com.lenovo.lcui.base.components.toSystemHome
import com.lenovo.lcui.base.view.invoke
import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.lehome.bg
import com.lenovo.lcui.lehome.delayDo
import com.lenovo.lcui.lehome.main
import com.lenovo.lcui.translator.App
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.EventManager
import com.lenovo.lcui.translator.components.EventProcessor
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.components.StoreProcessor
import com.lenovo.lcui.translator.components.XUIManager
import com.lenovo.lcui.translator.service.LocalMediaProjectionService
import com.lenovo.lcui.translator.storage.AppRunningData
import com.lenovo.lcui.translator.ui.dialog.AudioSrcPermDialog
import com.lenovo.lcui.translator.ui.dialog.LoadingDialog
import com.lenovo.lcui.translator.view.AccountSetView
import com.lenovo.lcui.translator.view.AutoHorizontalScrollLayout
import com.lenovo.lcui.translator.view.HomeView
import com.lenovo.lcui.translator.view.ListContentVH
import com.lenovo.lcui.translator.view.SystemFloatView

import kotlinx.android.synthetic.main.activity_trans.*
import kotlinx.coroutines.delay

import kotlin.system.exitProcess

import lenovo.lip.LCuiTranslate

class TransActivity: DryMainActivity() {

    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches on it.
     */
    val REQ_FLOAT = 9400

    /**
     * Tag under which listeners are registered with EventManager and XUIManager.
     */
    val _TAG = "MAIN"

    /**
     * Built on first use, which happens when the user switches to the floating window or the
     * window size changes.
     */
    val mSystemFloatView by lazy { SystemFloatView(this) }

    private val mHomeView by lazy { HomeView(this, null) }

    private val mLView by lazy { ListContentVH(this) }

    private val mRView by lazy { AccountSetView(this) }

    internal val mLoadingView by lazy { LoadingDialog(this) }

    /**
     * Resizes the floating window on each configuration broadcast; registered in onCreate and
     * unregistered in onDestroy.
     */
    private val mScreenConfChangedReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            mSystemFloatView.resize()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (application as App).initSDKs()
        super.onCreate(savedInstanceState)
        // A launch coming back from a permission flow signals SDK readiness 200 ms later.
        if (intent.getBooleanExtra("permissionLaunch", false)) {
            delayDo(200, XUIManager::invokeCUISDKReady)
        }
        // Drops a pending exit message that an earlier instance's onDestroy queued, so this new
        // instance is not ended by it.
        cancelStopCaptureService()
        // Stored running data is cleared only on a fresh start; a recreation keeps it for recovery
        // in onRestoreInstanceState.
        if (savedInstanceState == null) {
            AppRunningData.clearData(this)
        }
        setContentView(R.layout.activity_trans)
        // The loading dialog is shown before the views are built; hideLoading dismisses it later.
        showLoading()
        initView()
        initEvents()
        registerReceiver(mScreenConfChangedReceiver, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED))
        // Disarms the exit action, so a later stop message runs nothing until this instance is
        // itself destroyed.
        mDestroyStop = {}
    }

    private fun initEvents() {
        // With overlay permission, this sends the user home and builds the floating window with
        // the home view's current status; without it, the settings screen opens under REQ_FLOAT.
        EventManager.setOnShowFloat {
            if (checkFloatViewPermission(this)) {
                toSystemHome(this)
                mTranslationHolding = true
                mSystemFloatView.create()
                mSystemFloatView.setStatus(mHomeView.status)
                mSystemFloatView.show()
                LUDPEvents.actionEvent(this, LUDPEvents.Category.SmallPage, LUDPEvents.Action.Launch)
            } else {
                gotoFloatViewPermission(this, REQ_FLOAT)
            }
        }

        // Paging between panels is locked while translating and unlocked again on pause.
        EventManager.addOnTranslateStart(_TAG) {
            asl_trans.setScrollable(false)
        }

        EventManager.addOnTranslatePause(_TAG) {
            asl_trans.setScrollable(true)
        }

        // A NO_BALANCE stop opens the store dialog only while the activity is between onResume and
        // onPause. ACCOUNT_OCCUPIED shows a toast, and any other message is ignored.
        XUIManager.regEvent(_TAG, XUIManager.XUIEvent.SVC_STOP) { optMsg, _ ->
            if (optMsg != null && optMsg.contains("NO_BALANCE")) {
                if (mIsDisplaying) {
                    StoreProcessor.showStoreDialog(this)
                }
            } else if (optMsg != null && optMsg.contains("ACCOUNT_OCCUPIED")) {
                toast(this, R.string.msg_svc_stop_account_occupied)
            }
        }

        XUIManager.regEvent(_TAG, XUIManager.XUIEvent.BALANCE_CHANGED) { msg, b ->
            if (msg != null && msg.contains("NO_BALANCE")) {
                // Running out of balance pauses translation through the shared event bus.
                EventManager.postEvent(EventManager.Event.TranslatePause)
                ZInfoRecorder.e("xui no balance", "no balance")
            }
        }

        // On loss of network, translation pauses if it is running and a warning is shown. On
        // reconnect, the warning clears and either SDK setup is retried after 1000 ms or, if the
        // language list cache is empty, the list is fetched again.
        NetworkStateHelper.setOnNetworkStateChanged {
            ZInfoRecorder.e("NETWORK", "CONNECTED?$it")
            if (!it) {
                if (XUIManager.isTranslating()) {
                    EventManager.postEvent(EventManager.Event.TranslatePause)
                }
                mHomeView.setNoNetworkWarning(true)
            } else if (it) {
                mHomeView.setNoNetworkWarning(false)
                if (!XUIManager.sdkInited()) {
                    (application as? App)?.initCUISDK(1000L)
                } else if (Cache.get<Any>(Cache.CacheKey.CuiLanguages) == null) {
                    EventProcessor.dispatchEvent(this, EventProcessor.Event.LangList)
                }
            }
        }

        LCuiTranslate.setOnMissChanged {
            // The tip is only shown here; it is hidden by tapping it, as set up in initView.
            if (it) {
                cl_main_novoice_tip.showOrHide(true)
            }
        }
    }

    private var mIsDisplaying = false
    override fun onResume() {
        // The layout is unfrozen while visible and frozen again in onPause.
        asl_trans.mFrozen = false
        mIsDisplaying = true
        super.onResume()
        // Cleared on every return to the foreground, after it was set when the floating window was
        // shown.
        mTranslationHolding = false
        cancelStopCaptureService()
        // In multi-window mode the floating window is left as it is.
        if (!mInMultiWindowMode) {
            safe {
                mSystemFloatView.hide()
            }
        }
    }

    override fun onPause() {
        asl_trans.mFrozen = true
        mIsDisplaying = false
        super.onPause()
        ZInfoRecorder.e("lifecycle", "onPause")
    }

    private var mLoadingShown = false
    /**
     * mLoadingShown is never reset, so the dialog is shown at most once per instance.
     */
    fun showLoading() {
        if (mLoadingShown) return
        mLoadingShown = true
        mLoadingView.show()
    }

    /**
     * Dismissal waits 500 ms and then runs on the main thread; any exception from dismiss is
     * printed and dropped.
     */
    fun hideLoading() {
        if (!mLoadingView.isShowing) return
        bg {
            delay(500L)
            main {
                try {
                    mLoadingView.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private var mInMultiWindowMode = false
    /**
     * The floating window is hidden only when the mode actually flips.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration?) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        if (mInMultiWindowMode != isInMultiWindowMode) {
            mSystemFloatView.hide()
        }
        mInMultiWindowMode = isInMultiWindowMode
    }

    private fun initView() {
        // Each panel's lambda receives that panel's view.
        asl_trans.invoke {
            setFocusable(false)
            // The left panel disables interception on its parent layout, then refreshes the list
            // 20 ms later and logs its item count.
            leftView(mLView) { v ->
                EventManager.postEvent(EventManager.Event.HideCenterTopIcon)
                AutoHorizontalScrollLayout.getParentLayoutByMember(v)?.setInterruptDisabled(true)
                postDelayed({
                    val lvh = v as ListContentVH
                    lvh.freshData()
                    LUDPEvents.actionPair(this@TransActivity, LUDPEvents.Category.HistoryPage, LUDPEvents.Action.Display, LUDPEvents.ParamKey.item, lvh.mDatas.size.toString())
                }, 20)
            }
            // The centre panel re-enables interception and calls request only when no recording is
            // running.
            centreView(mHomeView) { v ->
                if (v is HomeView) {
                    AutoHorizontalScrollLayout.getParentLayoutByMember(v)?.setInterruptDisabled(false)
                    if (!LCuiTranslate.isRecording()) {
                        v.request()
                    }
                }
            }
            // The right panel asks for the remaining time and re-enables interception.
            rightView(mRView) { v ->
                (v as? AccountSetView)?.getRemainTimeRequest()
                EventManager.postEvent(EventManager.Event.HideCenterTopIcon)
                AutoHorizontalScrollLayout.getParentLayoutByMember(v)?.setInterruptDisabled(false)
            }
            load()
            // Tapping the centre slides back to it, with the first argument false while
            // translating.
            mCentreView?.setOnClickListener {
                slideToCentre((mCentreView as? HomeView)?.status != HomeView.Status.TRANSLATING, true)
            }
            this@TransActivity.cl_main_novoice_tip.setOnClickListener {
                this@TransActivity.cl_main_novoice_tip.showOrHide(false)
            }
            // Paging starts out locked if a recording is already running.
            setScrollable(!RecordManager.isRecording())
        }
        // Kept so onWindowAttributesChanged can reach the layout; it stays null until initView has
        // run.
        mAsl = findViewById<AutoHorizontalScrollLayout>(R.id.asl_trans)
        LUDPEvents.actionEvent(this, LUDPEvents.Category.FullPage, LUDPEvents.Action.Display)
    }

    override fun onDestroy() {
        // Runs the cleanup steps, arms the exit action and queues the stop message. The handler
        // waits a further 400 ms before running it, leaving room for a new instance to cancel it.
        super.onDestroy()
        safe { mSystemFloatView.hide() }
        // Undoes a bind that the capture consent's accept path kept; the cancel path has unbound it.
        safe { unbindService(mConnection) }
        unregisterReceiver(mScreenConfChangedReceiver)
        ZInfoRecorder.e("lifecycle", "onDestroy-t")
        mDestroyStop = {
            stopCaptureService()
        }
        HDLR_CAPTURE.sendEmptyMessage(MSG_STOP_CAPTURE)
    }

    private fun unregEvents() {
        EventManager.removeTagEvents(_TAG)
        XUIManager.unRegResultEvent(_TAG)
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams?) {
        super.onWindowAttributesChanged(params)
        // Exceptions from clearing the cached size are ignored.
        try {
            ZInfoRecorder.e("lifecycle", "attr changed")
            mAsl?.clearTempWH()
        } catch (e: Exception) {
        }
        ZInfoRecorder.e("lifecycle", "onWindowAttributesChanged")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent carrying KEY_GET_SRC_PERMISSION as true opens the audio-source dialog on the
        // running instance.
        if (intent?.getBooleanExtra(KEY_GET_SRC_PERMISSION, false) == true) {
            AudioSrcPermDialog(this).show()
        }
        ZInfoRecorder.e("lifecycle", "onNewIntent")
    }

    private var mAsl: AutoHorizontalScrollLayout? = null
    /**
     * Every configuration change rebuilds the activity; home view state crosses over through
     * onSaveInstanceState and onRestoreInstanceState.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ZInfoRecorder.e("lifecycle", "onConfigurationChanged")
        recreate()
    }

    private fun fixResOpts(cfg: Configuration) {
        // Fixes layout not measure again.
        val dispatcherContext = createConfigurationContext(cfg)
        this.resources.updateConfiguration(cfg, dispatcherContext.resources.displayMetrics)
        asl_trans.getMeasureAllChildren()
    }

    /**
     * requestMediaCapture acts only when given a TransActivity. Binding the service leads to
     * reqMediaProject through mConnection.
     */
    object Launcher {
        const val REQUEST_MEDIA_CAPTURE_CODE = 0x7200

        fun requestMediaCapture(ctx: Activity?) {
            (ctx as? TransActivity)?.run {
                bindMediaProjectionService()
            }
        }

        fun reqMediaProject(ctx: Activity?) {
            // If ctx is null, each step here is skipped.
            val intent = ctx?.getSystemService(MediaProjectionManager::class.java)?.createScreenCaptureIntent()
            ctx?.startActivityForResult(intent, REQUEST_MEDIA_CAPTURE_CODE)
            ctx?.run { LUDPEvents.tipsDispEvent(ctx, LUDPEvents.TipsDispEvent.reocrdtip2) }
        }
    }

    /**
     * When consent is granted, a media projection is built from the result, with a null data
     * replaced by an empty Intent. It is handed to the translator and recording starts. When
     * consent is refused, the service binding is undone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ZInfoRecorder.e("activity_result", "reqCode: $requestCode, resultCode: $resultCode")
        if (requestCode == Launcher.REQUEST_MEDIA_CAPTURE_CODE) {
            val manager = getSystemService(MediaProjectionManager::class.java)
            if (resultCode == Activity.RESULT_OK) {
                LUDPEvents.tipsTapEvent(this, LUDPEvents.TipsTapEvent.reocrdtip2_countinue)
                LCuiTranslate.confInnerRec(this, manager!!.getMediaProjection(resultCode, data ?: Intent()))
                EventManager.postEvent(EventManager.Event.RecorderChanged)
                mHomeView.startRec()
            } else {
                LUDPEvents.tipsTapEvent(this, LUDPEvents.TipsTapEvent.reocrdtip2_cancle)
                try {
                    unbindService(mConnection)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (requestCode == REQ_FLOAT) {
            checkFloatViewPermission(this)
        }
    }

    /**
     * Connecting only starts the consent request, and disconnection does nothing.
     */
    private val mConnection = object: ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder?) {
            Launcher.reqMediaProject(this@TransActivity)
        }

        override fun onServiceDisconnected(name: ComponentName) {  }

    }

    private fun bindMediaProjectionService() {
        val intent = Intent(this, LocalMediaProjectionService::class.java)
        // The service is started as well as bound, so under Android rules it keeps running after
        // unbinding.
        startService(intent)
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    private var mLastBackPressedTS = 0L
    /**
     * A second press within 500 ms of the first ends the process; a single press only records the
     * time. For example, presses at 1000 and 1400 ms (a gap of 400) exit, while presses at 1000
     * and 1600 ms (a gap of 600) do not.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - mLastBackPressedTS <= 500) {
            super.onBackPressed()
            exitProcess(0)
        }
        mLastBackPressedTS = System.currentTimeMillis()
    }

    /**
     * Replaces the base permission check with no action.
     */
    override fun checkPermissions() {
    }

    fun checkPermissionForRecording(): Boolean {
        // The result is stored in AppPermissions as well as returned.
        val havePermission = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        AppPermissions.setRecPermission(havePermission)
        return havePermission
    }

    val REQ_PER_FOR_RECING = 9500
    fun requestRecordPermissionAutoRec() {
        // The answer arrives in onRequestPermissionsResult under REQ_PER_FOR_RECING.
        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQ_PER_FOR_RECING)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQ_PER_FOR_RECING -> {
                // If any requested permission is denied, or the request was cancelled and gave no
                // results, nothing else happens.
                val grantAll = grantResults.isNotEmpty() && grantResults.all { it != PackageManager.PERMISSION_DENIED }
                if (!grantAll) {
                    return
                }
                AppPermissions.setRecPermission(true)
                // If inner recording is supported but not ready, the audio-source dialog is shown;
                // otherwise translation starts.
                if (!RecordManager.innerIsReady() && RecordManager.supportInnerRecord()) {
                    AudioSrcPermDialog(this).show()
                } else {
                    EventManager.postEvent(EventManager.Event.TranslateStart, this)
                }
            }
        }
    }

    /**
     * Set to true when the floating window is shown, and false in onResume.
     */
    var mTranslationHolding = false

    /**
     * When true, onRestoreInstanceState skips the home view's recovery.
     */
    var mForceNoRecovery = false

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Saves the home view's state ahead of recreation; recovery reads it back in
        // onRestoreInstanceState.
        mHomeView.restore()
        mForceNoRecovery = false

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Also cancels a pending exit queued by the destroyed instance.
        cancelStopCaptureService()
        if (!mForceNoRecovery) {
            mHomeView.recovery()
        }
    }

    companion object {
        /**
         * Because this lives on the companion, it is shared across instances; onDestroy sets it to
         * end the process, and onCreate resets it.
         */
        private var mDestroyStop: () -> Unit = {  }
        val KEY_GET_SRC_PERMISSION = "REQ_SRC_PERMISSION"
        private const val MSG_STOP_CAPTURE = 0x7777
        /**
         * Runs on the main looper and turns a stop message into a run of mDestroyStop 400 ms
         * later; removing queued messages cancels only the steps not yet handled.
         */
        private val HDLR_CAPTURE = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == MSG_STOP_CAPTURE) {
                    postDelayed(mDestroyStop, 400)
                }
            }
        }

        /**
         * Returns true only for a TransActivity that already holds the permission. Such an
         * activity without the permission is asked for it and gets false, and any other context
         * gets false with no request made.
         */
        fun checkRecPermAutoRec(ctx: Context): Boolean {
            val activity = ctx as? TransActivity
            val have = activity?.checkPermissionForRecording() == true
            if (activity != null && !have) {
                activity.requestRecordPermissionAutoRec()
            }
            return have
        }
    }

    /**
     * Used as the armed exit action, this ends the whole process.
     */
    private fun stopCaptureService() {
        try {
            exitProcess(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelStopCaptureService() {
        // Removes only a queued stop message, and also clears the no-recovery flag.
        mForceNoRecovery = false
        HDLR_CAPTURE.removeMessages(MSG_STOP_CAPTURE)
    }

    private fun resetRecorder() {
        LCuiTranslate.releaseRec()
        mSystemFloatView.hide()
        EventManager.postEvent(EventManager.Event.TranslatePause)
        RecordManager.reset()
    }
}
