package com.lenovo.lcui.translator

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.media.MediaRecorder
import android.os.Binder
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.lenovo.lcui.base.components.PlayerManager
import com.lenovo.lcui.host.CuiServer
import com.lenovo.lcui.host.ScreenCaptureConsent
import com.lenovo.lcui.host.WavMediaInfo
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.components.StoreProcessor
import com.lenovo.lcui.translator.service.LocalMediaProjectionService
import com.lenovo.lcui.translator.ui.FirstActivity
import com.lenovo.lcui.translator.ui.TransActivity
import com.lenovo.lcui.translator.view.HomeView
import com.lenovo.lps.reaper.sdk.AnalyticsTracker
import com.lenovo.lsf.lenovoid.LenovoIDApi
import java.time.Duration
import lenovo.lip.LCuiTranslate
import lenovo.lip.ShadowVSISDK
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.PI
import kotlin.math.sin

/**
 * The system's part around the app under Robolectric (starting activities, answering consent,
 * feeding the microphone), and the reset of the app's process-wide state between tests.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    val app: App get() = RuntimeEnvironment.getApplication() as App
    /** PCM that each new microphone / device-audio AudioRecord reads, in order; then it reads nothing. */
    val micPcm = ArrayDeque<ByteArray>()
    val devicePcm = ArrayDeque<ByteArray>()
    val accountId get() = "lid:" + LenovoIDApi.sUserId
    /** The uncaught-exception handler that the app installed. */
    var appCrashHandler: Thread.UncaughtExceptionHandler? = null

    @Before
    fun hostUp() {
        appCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            System.err.println("FATAL EXCEPTION in ${t.name}")  // as the system logs it, before the app's handler
            e.printStackTrace()
            appCrashHandler?.uncaughtException(t, e)
        }
        CuiServer.start()
        WavMediaInfo.install()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, LocalMediaProjectionService::class.java), Binder()
        )
        val sources = java.util.IdentityHashMap<android.media.AudioRecord, ShadowAudioRecord.AudioRecordSource>()
        ShadowAudioRecord.setSourceProvider { record ->
            sources.getOrPut(record) {
                val queue = if (record.audioSource == MediaRecorder.AudioSource.MIC) micPcm else devicePcm
                val pcm = queue.removeFirstOrNull() ?: ByteArray(0)
                var at = 0
                object : ShadowAudioRecord.AudioRecordSource {
                    override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                        val n = minOf(size, pcm.size - at)
                        System.arraycopy(pcm, at, data, offset, n)
                        at += n
                        return n
                    }
                }
            }
        }
    }

    @After
    fun hostDown() {
        // lets requests and posts still under way land in this test, not the next
        val settled = System.currentTimeMillis() + 300
        while (System.currentTimeMillis() < settled) {
            idle(10)
            Thread.sleep(5)
        }
        app.onTerminate()
        ShadowVSISDK.reset()
        PlayerManager.releasePlayer()
        Cache.put(Cache.CacheKey.CuiToken, null)
        Cache.put(Cache.CacheKey.CuiLanguages, null)
        Cache.gStartTransTS = 0
        RecordManager.mIOThread?.stopWrite()
        RecordManager.mIOThread = null
        RecordManager.mFile = null
        RecordManager.mBaseTime = 0
        RecordManager.changeOutRec()
        RecordManager.applyPermission(false)
        LCuiTranslate.completeWavFile()
        StoreProcessor.mStoreDialogEnterShown = false
        AnalyticsTracker.getInstance().enableReport()
        LenovoIDApi.sAccountAlias = ""
        CuiServer.BALANCE_MS.clear()
        CuiServer.sTokenLifetimeSec = 3600
        ShadowAudioRecord.clearSource()
    }

    /** Runs the main thread's due work, ms of (fake) time further. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the main thread and the app's worker threads run until cond holds. */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle(10)
            if (cond()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(5)
        }
    }

    /** The host starting the activity that from asked for last. */
    fun <T : Activity> startNext(from: Activity, klass: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity ?: error("nothing was started")
        check(next.component?.className == klass.name) { "started ${next.component}" }
        return Robolectric.buildActivity(klass, next).setup().get()
    }

    fun signIn() = LenovoIDApi.getStDataInfoEx(app, "", {}, null)

    fun consentGiven() = SPManager.putBoolean(app, "applanch", "first_launch_v2", true)

    /** Starts the app as the launcher does; consent must be stored. Waits for the home pane. */
    fun launch(ready: Boolean = true): TransActivity {
        val first = Robolectric.buildActivity(FirstActivity::class.java).setup().get()
        val trans = startNext(first, TransActivity::class.java)
        if (ready) waitUntil("the home pane to be ready") { home(trans).status == HomeView.Status.READY && languagesShown(trans) }
        return trans
    }

    fun home(trans: TransActivity) = trans.findViewById<View>(R.id.ll_v_centre_contents).parent.parent as HomeView

    fun languagesShown(trans: TransActivity) =
        trans.findViewById<android.widget.TextView>(R.id.tv_v_centre_src_lang).text.isNotEmpty()

    /** Answers the screen-capture consent that the app asked for, as a user tapping "Start now". */
    fun answerCaptureConsent(trans: TransActivity) {
        waitUntil("the capture consent to be asked") {
            shadowOf(trans).peekNextStartedActivityForResult()?.intent?.component?.className?.contains("MediaProjection") == true
        }
        val asked = shadowOf(trans).nextStartedActivityForResult
        Thread.sleep(510) // a person takes longer than the home pane's 500 ms tap guard
        shadowOf(trans).receiveResult(asked.intent, Activity.RESULT_OK, ScreenCaptureConsent.granted())
    }

    /** The first start on API 29+: the tap, then the device-audio consent the app asks for. */
    fun startFirstTime(trans: TransActivity) {
        tapAction(trans)
        answerCaptureConsent(trans)
    }

    /** A tap on the home pane's start / pause button, after the pane's 500 ms tap guard. */
    fun tapAction(trans: TransActivity) {
        Thread.sleep(510)
        trans.findViewById<View>(R.id.img_v_centre_action).performClick()
    }

    companion object {
        /** 16 kHz mono PCM: for each (voiced, ms) a 440 Hz tone or silence. */
        fun pcm(vararg parts: Pair<Boolean, Int>): ByteArray {
            val out = java.io.ByteArrayOutputStream()
            for ((voiced, ms) in parts) {
                repeat(ms * 16) { i ->
                    val s = if (voiced) (6000 * sin(2 * PI * 440 * i / 16000.0)).toInt() else 0
                    out.write(s and 0xff)
                    out.write(s shr 8 and 0xff)
                }
            }
            return out.toByteArray()
        }
    }
}
