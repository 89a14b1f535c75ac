/*
 * Drives the translation screen end to end under Robolectric, using helpers inherited from AppHost
 * to give consent, sign in, launch TransActivity, queue scripted microphone or device PCM and wait
 * on the looper. Each test starts from launchTranslating or its own launch and acts through view
 * clicks, dialogs and touch events. It then checks the icons, dialog state, started intents or
 * services, and the final translation strings collected in results. The network helper swaps the
 * ConnectivityManager's active network and calls each registered callback, so the app sees a loss
 * or a return. The crash test blocks System.exit with a SecurityManager to read the exit status.
 */
package com.lenovo.lcui.translator

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.lenovo.lcui.host.CuiServer
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.components.XUIManager
import com.lenovo.lcui.translator.service.LocalMediaProjectionService
import com.lenovo.lcui.translator.storage.FileListManager
import com.lenovo.lcui.translator.ui.TransActivity
import com.lenovo.lcui.translator.view.HomeView
import java.security.Permission
import lenovo.lip.LCuiTranslate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow

class DeviceTest : AppHost() {

    /**
     * Final recognition strings in arrival order, appended by the listener that launchTranslating
     * registers; tests read them by size or through last().
     */
    private val results = mutableListOf<String>()

    private fun launchTranslating(): TransActivity {
        consentGiven()
        signIn()
        // Set before launch, so the screen starts with one hour (3,600,000 ms) on the signed-in
        // account's balance.
        CuiServer.BALANCE_MS[accountId] = 3_600_000L
        val trans = launch()
        // Only results flagged fin are kept, so partial updates from this listener never reach
        // results.
        XUIManager.regResultEvent("TEST") { s, _, fin, _ -> if (fin) results += s }
        return trans
    }

    private fun status(trans: TransActivity) = home(trans).status

    /**
     * Robolectric records the resource id a drawable was created from, which lets tests compare
     * the shown icon with R.drawable ids.
     */
    private fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /** Picks a source in the audio-source dialog by a tap on its icon. */
    private fun chooseSource(trans: TransActivity, iconId: Int) {
        trans.findViewById<ImageView>(R.id.img_v_centre_audio_src).performClick()
        ShadowDialog.getLatestDialog().findViewById<ImageView>(iconId).performClick()
    }

    @Test
    fun theFirstStartAsksForDeviceAudioThenTheSourceSwitchesIdleAndWhileTranslating() {
        val trans = launchTranslating()
        val icon = trans.findViewById<ImageView>(R.id.img_v_centre_audio_src)
        // Before any choice is made, the centre icon shows the microphone source.
        assertEquals(R.drawable.icon_audio_src_mic, iconOf(icon))
        chooseSource(trans, R.id.img_d_asrc_tab)
        assertTrue(RecordManager.usingInnerRec())
        assertEquals(R.drawable.icon_audio_src_tab, iconOf(icon))
        // The account pane opens its own source dialog, and that dialog must already reflect the
        // tab source chosen in the centre pane.
        trans.findViewById<View>(R.id.rl_v_acc_audio_src).performClick()
        val accountDialog = ShadowDialog.getLatestDialog()
        assertTrue("the account pane's dialog stays open on the new source", accountDialog.isShowing)
        assertTrue(accountDialog.findViewById<RadioButton>(R.id.rb_asrc_tab).isChecked)
        accountDialog.findViewById<View>(R.id.d_audio_src_cancel).performClick()

        // The device stream holds 600 ms of speech and the microphone 900 ms. The duration in the
        // result text, 0.6 s or 0.9 s, therefore shows which stream was translated.
        devicePcm += pcm(true to 600, false to 500)
        micPcm += pcm(true to 900, false to 500)
        tapAction(trans)
        // Starting with device audio first launches LocalMediaProjectionService, and only after
        // that is the capture consent answered.
        assertEquals(LocalMediaProjectionService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        answerCaptureConsent(trans)
        waitUntil("device audio translated") { results.isNotEmpty() }
        assertEquals("[chinese] speech 1, 0.6 s", results.last())
        assertTrue(LCuiTranslate.isInnerRec())

        // Switching while translating does not pause: a second result arrives from the microphone,
        // status stays TRANSLATING and the icon returns to the microphone.
        chooseSource(trans, R.id.img_d_asrc_mic)
        waitUntil("the microphone translated") { results.size == 2 }
        assertEquals("[chinese] speech 1, 0.9 s", results.last())
        assertEquals(HomeView.Status.TRANSLATING, status(trans))
        assertEquals(R.drawable.icon_audio_src_mic, iconOf(icon))
    }

    @Test
    fun onAP11ProDeviceAudioIsExplainedBeforeTheConsentIsAsked() {
        // The device model is set before launch, so the app takes its model-specific path, where
        // an explanation dialog comes before the screen-capture consent.
        org.robolectric.shadows.ShadowBuild.setModel("Lenovo TB-J706F")
        val trans = launchTranslating()
        tapAction(trans)
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.dialog_record_perm_title), prompt.findViewById<TextView>(R.id.tv_d_simple_title).text)
        // generateSequence drains each activity started for result until the queue returns null,
        // and none of them may be a MediaProjection consent screen yet.
        assertFalse("no consent yet", generateSequence { shadowOf(trans).nextStartedActivityForResult }
            .any { it.intent.component?.className?.contains("MediaProjection") == true })
        // Applying the explanation lets the capture consent go ahead.
        prompt.findViewById<View>(R.id.tv_d_simple_action_apply).performClick()
        answerCaptureConsent(trans)
        waitUntil("translating") { status(trans) == HomeView.Status.TRANSLATING }
    }

    @Test
    fun aLongSilenceShowsTheNoVoiceTipAndATapHidesIt() {
        val trans = launchTranslating()
        // Queues 11,000 ms of pure silence from the microphone, and the tip must appear while it
        // plays.
        micPcm += pcm(false to 11_000)
        startFirstTime(trans)
        val tip = trans.findViewById<View>(R.id.cl_main_novoice_tip)
        waitUntil("the tip") { tip.visibility == View.VISIBLE }
        // A tap hides the tip at once, with no idle needed.
        tip.performClick()
        assertEquals(View.GONE, tip.visibility)
    }

    @Test
    fun withoutOverlayPermissionTheFloatButtonAsksForIt() {
        val trans = launchTranslating()
        trans.findViewById<View>(R.id.img_v_centre_window).performClick()
        // Overlay permission is not granted by default, so the float button starts the overlay
        // settings screen for a result under REQ_FLOAT.
        val asked = shadowOf(trans).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.action)
        assertEquals(trans.REQ_FLOAT, asked.requestCode)
    }

    @Test
    fun theFloatShowsTheLanguagesTranslatesIsDraggedAndLeadsBack() {
        val trans = launchTranslating()
        micPcm += pcm(true to 500, false to 500)
        startFirstTime(trans)
        waitUntil("the first sentence") { results.isNotEmpty() }
        // A second tap pauses translation, so the float opens from the READY state.
        tapAction(trans)
        waitUntil("the pause") { status(trans) == HomeView.Status.READY }

        // Once overlays are allowed, the same button sends the user home and adds the float window
        // instead.
        ShadowSettings.setCanDrawOverlays(true)
        trans.findViewById<View>(R.id.img_v_centre_window).performClick()
        assertTrue(shadowOf(trans).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        val wm = trans.getSystemService(WindowManager::class.java)
        // The float is found among the windows the shadow WindowManager holds; single fails if no
        // window or more than one window contains dv_float.
        val float = Shadow.extract<ShadowWindowManagerImpl>(wm).views.single { it.findViewById<View>(R.id.dv_float) != null }
        assertEquals(View.VISIBLE, float.visibility)
        assertEquals("Chinese", float.findViewById<TextView>(R.id.tv_float_src).text)
        assertEquals("English", float.findViewById<TextView>(R.id.tv_float_tar).text)

        micPcm += pcm(true to 700, false to 500)
        Thread.sleep(510)
        // In the float the stop button toggles: this tap resumes translating and the next one
        // pauses it.
        float.findViewById<View>(R.id.img_float_func_stop).performClick()
        waitUntil("live text in the float") {
            float.findViewById<TextView>(R.id.tv_float_cur_str).text.contains("[english] speech 1, 0.7 s")
        }
        float.findViewById<View>(R.id.img_float_func_stop).performClick()
        waitUntil("the pause") { status(trans) == HomeView.Status.READY }
        // Completing saves the session, so the stored file list grows to exactly one entry.
        float.findViewById<View>(R.id.tv_float_func_complete).performClick()
        waitUntil("the saved session") { FileListManager.Message.loadFileList(app).size == 1 }
        assertEquals(View.VISIBLE, float.findViewById<View>(R.id.tv_float_ready_toast).visibility)

        val drag = float.findViewById<View>(R.id.dv_float)
        val params = float.layoutParams as WindowManager.LayoutParams
        // Builds a touch at x 10 and the given y, with zero times and meta state; only y changes
        // between steps.
        fun touch(action: Int, y: Float) = drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_MOVE, 130f)
        // The window moves by the finger's delta: 130 - 100 = 30.
        assertEquals(30, params.y)
        // A jump to y 2000 is clamped at the screen edge. farY records that limit, and a further
        // move to 2100 leaves it unchanged.
        touch(MotionEvent.ACTION_MOVE, 2000f)
        val farY = params.y
        touch(MotionEvent.ACTION_MOVE, 2100f)
        assertEquals("no further out than the screen allows", farY, params.y)
        // Moving back from 2100 to 2050 lowers y by exactly 50, so the delta is taken from the
        // last touch even when the previous move was clamped.
        touch(MotionEvent.ACTION_MOVE, 2050f)
        assertEquals(farY - 50, params.y)

        // The window button brings TransActivity back and hides the float.
        float.findViewById<View>(R.id.img_float_func_window).performClick()
        assertEquals(TransActivity::class.java.name, shadowOf(trans).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, float.visibility)
    }

    /**
     * Simulates a Wi-Fi link coming up or going away. The shadow's active NetworkInfo is set or
     * cleared, each registered NetworkCallback gets onAvailable or onLost, and idle() runs
     * whatever they post.
     */
    private fun network(up: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(
            if (up) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            else null
        )
        shadowOf(cm).networkCallbacks.forEach {
            // android.net.Network has no public constructor, so a Network with id 1 is built by
            // reflection for a loss, or when no active network is available.
            if (up) it.onAvailable(cm.activeNetwork ?: android.net.Network::class.java.getConstructor(Int::class.java).newInstance(1))
            else it.onLost(android.net.Network::class.java.getConstructor(Int::class.java).newInstance(1))
        }
        idle()
    }

    @Test
    fun losingTheNetworkWarnsAndPausesItsReturnReloadsTheLanguages() {
        val trans = launchTranslating()
        micPcm += pcm(true to 500, false to 500)
        startFirstTime(trans)
        waitUntil("translating") { status(trans) == HomeView.Status.TRANSLATING }
        // The no-network warning must appear as soon as the loss is delivered, and translating
        // must then stop.
        val warning = trans.findViewById<View>(R.id.tv_v_centre_no_network)
        network(up = false)
        assertEquals(View.VISIBLE, warning.visibility)
        waitUntil("the pause") { status(trans) == HomeView.Status.READY }
        assertFalse(LCuiTranslate.isRecording())

        // Clearing the cached language list makes the reload after reconnecting observable, as a
        // list of 11 entries.
        Cache.put(Cache.CacheKey.CuiLanguages, null)
        network(up = true)
        assertEquals(View.GONE, warning.visibility)
        waitUntil("the languages again") { Cache.get<List<*>>(Cache.CacheKey.CuiLanguages)?.size == 11 }
    }

    @Test
    fun startedOfflineTheEngineStartsWhenTheNetworkComes() {
        consentGiven()
        // The network is down before launch, so the engine must not initialise yet.
        network(up = false)
        val trans = launch(ready = false)
        idle(500)
        assertEquals(View.VISIBLE, trans.findViewById<View>(R.id.tv_v_centre_no_network).visibility)
        assertFalse(LCuiTranslate.isInited())
        // Tapping the action while offline only shows the network-unavailable toast.
        trans.findViewById<View>(R.id.tv_v_centre_action).performClick()
        assertEquals(app.getString(R.string.sys_network_unavailable), ShadowToast.getTextOfLatestToast())

        network(up = true)
        // When the link returns, the engine initialises by itself and the language labels appear.
        waitUntil("the engine") { status(trans) == HomeView.Status.READY && languagesShown(trans) }
        assertTrue(LCuiTranslate.isInited())
    }

    @Test
    fun anUncaughtExceptionReleasesTheEngineAndEndsTheProcess() {
        consentGiven()
        launch()
        assertTrue(LCuiTranslate.isInited())
        var exitStatus: Int? = null
        // Read before the default handler is replaced below.
        val crashHandler = appCrashHandler!!
        // A no-op default handler stops the SecurityException thrown at exit from reaching the
        // test runner, should that exit happen on another thread.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        // Every permission check passes, but System.exit becomes a recorded status plus a
        // SecurityException, so the process keeps running for the assertions.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exitStatus = status
                throw SecurityException("the process would end here")
            }
        })
        try {
            crashHandler.uncaughtException(Thread.currentThread(), IllegalStateException("crash"))
            waitUntil("the process to end") { exitStatus != null }
        } finally {
            // Restored in finally, so later tests run without the exit block even if the wait
            // fails.
            System.setSecurityManager(null)
        }
        // The handler exits with status 0 after releasing the engine and stopping the projection
        // service.
        assertEquals(0, exitStatus)
        assertFalse(LCuiTranslate.isInited())
        assertEquals(LocalMediaProjectionService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
