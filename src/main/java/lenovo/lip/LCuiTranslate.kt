/*
 * Wraps a shared core engine as a singleton translation front end. A caller authenticates, calls
 * initCui with the token, registers result and status callbacks, sets source and target languages,
 * then starts either recorder-driven capture or a caller-fed AudioStream. Engine messages arrive
 * through one listener object, which tracks connection state, reconnects after a drop, and parses
 * result JSON into a single reused Sentence that suppresses repeated updates. Callback fields are
 * plain vars read at call time, so setters work before or after init. releaseSDK undoes initCui
 * and rearms the one-shot ready callback for the next init.
 */
package lenovo.lip

import android.content.Context
import android.media.projection.MediaProjection
import android.os.Build
import androidx.annotation.RequiresApi
import com.lenovo.lcui.base.components.HandlerEx
import com.lenovo.lcui.base.components.ZInfoRecorder
import kotlin.properties.Delegates
import lenovo.lip.interfaces.ILCuiMsgEmptyWrapper
import lenovo.lip.interfaces.LCUICallback
import org.json.JSONObject

object LCuiTranslate {
    const val _PER_SEQ_OFFSET_MS = 200


    /**
     * Created on first access, so the core is fetched only when some member here first touches it.
     */
    internal val mCore: LCuiCore by lazy {
        LCuiCore.get()
    }

    /**
     * Single recorder shared by start, stop, the wav helpers and inner capture; long-content mode
     * is set once, when it is first built.
     */
    private val mRec: LCuiRecorder by lazy {
        LCuiRecorder()
            .apply {
                setLongContent(true)
            }
    }


    val OPT_KEY_TRANSLATE_LANGUAGE_SOURCE = "source"
    val OPT_KEY_TRANSLATE_LANGUAGE_TARGET = "target"

    private var mProductId = "Android_Translation"
    private var mClientId = LCUIConf.getTranslateClientType()

    /**
     * Mutable holder for one translation update; offset carries the value passed as seq to the
     * result callback.
     */
    data class Sentence(
        var sourceStr: String = "",
        var targetStr: String = "",
        var offset: Int = 0,
        var isFinished: Boolean = false
    )

    /**
     * disp is a display label, and lang is the id that checkLanguageValidity accepts.
     */
    enum class Languages (
        val disp: String,
        val lang: String
    ) {
        Chinese("中文", "chinese"),
        English("英语", "english")
    }

    private var mSrcLanguage = ""
    private var mTarLanguage = ""

    /**
     * The only Sentence written by handleTranslateJson; getLastResultData returns this same
     * object, so callers see later updates in place.
     */
    private val mLastTranslateResult = Sentence()

    /**
     * Every assignment, even one to the current value, calls whichever connect listener is
     * registered at that moment with the new value.
     */
    private var mConnected by Delegates.observable(false) { _, _, newValue ->
        mOnConnectChanged(newValue)
    }

    private var mOnResult: (
        sourceStr: String,
        targetStr: String,
        isFinished: Boolean,
        seq: Int) -> Unit = { _, _, _, _ -> }

    private var mOnBalanceChanged: (json: String) -> Unit = {}

    internal var mOnReady: () -> Unit = {}

    private var mOnResume: () -> Unit = {}

    private var mOnConnectChanged: ((Boolean) -> Unit) = {}

    private var mOnError: ((String) -> Unit) = {}

    private var mOnServiceStop: ((String) -> Unit) = {}

    internal var mOnPaused: () -> Unit = {}

    // Posts the paused callback that is current at invocation time onto the core's handler
    var mOnPausedHandler: () -> Unit = {
        mCore.mHandler.post(mOnPaused)
    }

    fun auth(
        ctx: Context,
        lenovoSt: String,
        success:(cuiToken: String, isGuest: Boolean) -> Unit,
        failed:(reason: String) -> Unit) {

        // A null token or message from the auth layer becomes an empty string before it reaches
        // the caller's lambdas.
        LCuiAuth.auth(ctx, lenovoSt,
            mProductId, mClientId,
            object : LCUICallback {
                override fun succeed(cuiToken: String?, isGuest: Boolean) {
                    success(cuiToken ?: "", isGuest)
                }

                override fun failed(msg: String?) {
                    failed(msg ?: "")
                }
            }
        )
    }

    suspend fun syncToken(ctx: Context, lenovoSt: String) =
        LCuiSession.syncToken(ctx, lenovoSt, mProductId, mClientId)

    fun initCui(
        ctx: Context,
        cuiToken: String) {
        ZInfoRecorder.e("CUI", "INIT")
        mCore.mMode = 65538
        mCore.setMsgCallback(mMsg)
        mCore.dryInitSdk(ctx, cuiToken)
        // Set only after the core calls return; releaseSDK checks this flag to decide whether
        // there is anything to tear down.
        mInited = true
    }

    private var mInited = false
    fun isInited() = mInited

    fun setOnResult(
        onResult: (
        sourceStr: String,
        targetStr: String,
        isFinished: Boolean,
        seq: Int) -> Unit) { mOnResult = onResult }

    fun setOnBalanceChanged(onBalanceChanged: (json: String) -> Unit) {
        mOnBalanceChanged = onBalanceChanged
    }

    fun setOnConnectChanged(onConnectChanged: (Boolean) -> Unit) {
        mOnConnectChanged = onConnectChanged
    }

    fun setOnReady(onReady: () -> Unit) { mOnReady = onReady }

    fun setOnResume(onResume: () -> Unit) { mOnResume = onResume }

    fun setOnSDKError(onError: (String) -> Unit) { mOnError = onError }

    fun setOnTranslateStop(onStop: (String) -> Unit) {
        mOnServiceStop = onStop
    }

    /**
     * Values are only stored here; they reach the engine when start or AudioStream.start runs.
     */
    fun setTranslateLanguage(src: String, target: String) {
        mSrcLanguage = src
        mTarLanguage = target
    }

    /**
     * The engine takes the ids of [Languages] and locale tags such as "fr-FR".
     */
    fun checkLanguageValidity(lang: String) =
        Languages.values().any { it.lang == lang } || lang.matches(Regex("[a-z]{2}-[A-Z]{2}"))

    fun setTranslateLanguages(langs: Pair<String, String>) {
        setTranslateLanguage(langs.first, langs.second)
    }

    fun setSourceLanguage(src: String) {
        mSrcLanguage = src
    }

    fun setTargetLanguage(tar: String) {
        mTarLanguage = tar
    }

    fun changeToken(cuiToken: String) =
        mCore.VSISetOpt("token", cuiToken)

    fun setRealm(realm: String) {
        LCUIConf.REALM = realm
    }

    fun isConnected() = mConnected

    private val mMsg = object : ILCuiMsgEmptyWrapper() {

        // Recording is terminated before the caller's stop callback runs; that callback gets an
        // empty string when json is null.
        override fun onTranslateServiceStop(json: String?) {
            super.onTranslateServiceStop(json)
            mRec.terminateRec()
            mOnServiceStop(json ?: "")
        }

        // Recording is cut on disconnect; a reconnect is attempted 2000 ms later.
        override fun onDisConnected() {
            mConnected = false
            if (mRec.isRecording()) {
                mRec.terminateRec()
            }
            HandlerEx.delay(2000L) {
                mCore.VSIConnect()
            }
        }

        override fun onResult(str: String?) {
            str?.let {
                handleTranslateJson(it)
            }
        }

        override fun onConnected() {
            // Connected state flips only after a 50 ms delay. mOnReady fires on the first connect
            // after init and not again until releaseSDK resets mFirstConnected.
            HandlerEx.delay(50L) {
                mConnected = true
                ZInfoRecorder.e("TRANSLATE", "CONNECTED")
                if (mFirstConnected) {
                    mOnReady()
                    mFirstConnected = false
                }
            }
        }

        override fun onError(err: String?) {
            mOnError(err ?: "")
        }

        // Null or blank balance payloads are dropped and never reach the callback.
        override fun onBalanceChanged(json: String?) {
            json?.let {
                if (it.isNotBlank()) {
                    mOnBalanceChanged(json)
                }
            }
        }
    }

    internal var mFirstConnected = true

    /**
     * Being a member extension, this is callable only inside this object or with it in scope; it
     * copies all four fields into the receiver.
     */
    fun Sentence.copyOf(source: Sentence) {
        sourceStr = source.sourceStr
        targetStr = source.targetStr
        offset = source.offset
        isFinished = source.isFinished
    }

    /**
     * Builds the dedupe key from the texts and the finished flag only, leaving offset out. For
     * example, source "hi", target "salut" and finished false give "hisalutfalse".
     */
    private fun makeCheckStr(sentence: Sentence): String {
        return with(sentence) {
            sourceStr + targetStr + isFinished
        }
    }

    /**
     * Options go to the core before the recorder starts; stop only terminates recording and leaves
     * these options set.
     */
    fun start(ctx: Context) {
        mCore.VSISetOpt("postvoice", "1")
        mCore.VSISetOpt(OPT_KEY_TRANSLATE_LANGUAGE_SOURCE, mSrcLanguage)
        mCore.VSISetOpt(OPT_KEY_TRANSLATE_LANGUAGE_TARGET, mTarLanguage)
        mRec.startRecord(ctx)
    }

    fun stop() {
        mRec.terminateRec()
    }

    fun isRecording() = mRec.isRecording()

    fun storeWavFile(storeFile: Boolean) {
        mRec.setStorageVoice(storeFile)
    }

    fun getWavFile() = mRec.getLastWavFile()

    fun completeWavFile() {
        mRec.completeWavFile()
    }

    fun getLastRecordDuration() = mRec.getLastRecordDuration()

    fun setOnPausedCB(onPaused: () -> Unit) {
        mOnPaused = onPaused
    }

    /**
     * Guarded by mInited, so a second call, or one made before initCui, does nothing. The recorder
     * is released and the listener detached before the core itself is released.
     */
    fun releaseSDK() {
        with(mCore) {
            if (mInited) {
                mRec.releaseRecs()
                mCore.setMsgCallback(null)
                mInited = false
                mFirstConnected = true
                mCore.release()
            }
        }
    }

    fun releaseRec() {
        mRec.releaseRecs()
    }

    private fun handleTranslateJson(json: String) {
        JSONObject(json).apply {
            // A missing field or a wrong type throws and is logged with the raw json; the stored
            // result and the callback are then left untouched.
            try {
                val isFinished = getBoolean("finished")
                val sourceStr = getJSONObject("source").getString("text")
                val targetStr = getJSONObject("target").getString("text")
                val offset = getInt("offset")

                val checkStr = "$sourceStr$targetStr$isFinished"
                // Only a change in text or finished flag updates the stored sentence and reaches
                // mOnResult. The same texts arriving with only a new offset are ignored, because
                // offset is not part of the key.
                if (checkStr != makeCheckStr(mLastTranslateResult)) {
                    mLastTranslateResult.apply {
                        this.sourceStr = sourceStr
                        this.targetStr = targetStr
                        this.isFinished = isFinished
                        this.offset = offset
                    }
                    if (isFinished) {
                        ZInfoRecorder.e("OFFSET:RESULT", "$offset: $sourceStr")
                    }
                    mOnResult(sourceStr, targetStr, isFinished, offset)
                }
            } catch (expt: Exception) {
                ZInfoRecorder.e("TranslatorDataError", json)
            }

        }
    }

    fun getLastResultData() = mLastTranslateResult

    /**
     * Alternative to the recorder in which the caller supplies audio. isStreamActive keeps start
     * and stop from posting twice, and sendData drops buffers until start has run.
     */
    object AudioStream {
        private var isStreamActive = false

        fun start()  {
            with(mCore) {
                if (!isStreamActive) {
                    isStreamActive = true
                    VSISetOpt("postvoice", "1")
                    VSISetOpt(OPT_KEY_TRANSLATE_LANGUAGE_SOURCE, mSrcLanguage)
                    VSISetOpt(OPT_KEY_TRANSLATE_LANGUAGE_TARGET, mTarLanguage)
                    VSIPost(3030, 0, 0)
                }
            }
        }

        /**
         * Synchronized on AudioStream, so concurrent senders post buffers one at a time; start and
         * stop are not synchronized with it.
         */
        @Synchronized
        fun sendData(len: Int, buffer: ByteArray) {
            if (isStreamActive) {
                mCore.VSIPostBinary(3001, len, buffer)
            }
        }

        fun stop() {
            if (isStreamActive) {
                mCore.VSIPost(3031, 0, 0)
                isStreamActive = false
            }
        }
    }

    fun changeRecorder(out: Boolean) {
        mRec.selectRecorder(out)
    }

    fun isInnerRec() = mRec.isInnerRec()

    @RequiresApi(Build.VERSION_CODES.Q)
    fun confInnerRec(context: Context, mediaProjection: MediaProjection) {
        mRec.confInnerRec(context, mediaProjection)
    }

    fun innerRecIsReady() = mRec.innerRecIsReady()

    /**
     * Starts recording only when the recorder is in inner-capture mode; otherwise the call does
     * nothing.
     */
    fun innerQuietCapture(context: Context) {
        if (mRec.isInnerRec()) {
            mRec.startRecord(context)
        }
    }

    /**
     * The recorder holds a new wrapping lambda that forwards each change to the caller's lambda.
     */
    fun setOnMissChanged(missChanged: (Boolean) -> Unit) {
        mRec.setOnMissChanged { missChanged(it) }
    }
}
