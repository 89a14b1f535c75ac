/*
 * EventManager is a process-wide event bus: components register callbacks, either under a tag in
 * ordered maps or in single replaceable slots, and postEvent dispatches on an Event, casting the
 * untyped payload to the type that event expects. Some events also act directly: TranslateStart
 * and TranslatePause drive LCuiTranslate, RecordListClear deletes stored messages, and the
 * ExchangeSrcTar and analysis events hand off to EventProcessor. The mQuietStopTranslate flag
 * links two paths: ExchangeSrcTar sets it until EventProcessor's completion lambda clears it, and
 * handleRecorderPaused reads it to suppress pause listeners. Owners of tagged callbacks detach
 * them through removeTagEvents.
 */
package com.lenovo.lcui.translator.components

import android.content.Context

import com.lenovo.lcui.base.components.AppPermissions
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.storage.FileListManager

import kotlin.reflect.KClass

import lenovo.lip.LCuiTranslate

object EventManager {

    /**
     * Each constant lists the payload classes its postEvent branch casts ex to; for example,
     * RemainingTime expects an Int and ExchangeSrcTar a Triple of Context, String and String,
     * while constants with no arguments take no payload.
     */
    enum class Event(vararg paramsKlz: KClass<*>) {
        TranslateStart(Context::class),
        TranslatePause,
        TranslateComplete(Context::class),
        TranslateLanguageChanged(Pair::class),
        ExchangeSrcTar(Triple::class),
        ShowFloat(Context::class),
        PlayerStart(String::class),
        PlayerPause(String::class),
        RecordRemove,
        RecordListClear(Context::class),
        ScreenOriChanged(Int::class),
        HideCenterTopIcon,
        LanguageListReady,
        RemainingTime(Int::class),
        RecorderChanged,
        LangListRefreshed,//重新加载语种列表
        TranslateAnalysisStart(Context::class, String::class, String::class), //开始本地解析
        TranslateAnalysisPause(Context::class), //本地解析结束
        ChangeToken;

        val mParamKlz = paramsKlz
    }

    /**
     * This stays true from the start of an ExchangeSrcTar hand-off until EventProcessor calls
     * back, so the stop that the swap causes internally does not reach pause listeners.
     */
    private var mQuietStopTranslate = false //是否为切换源目标模型内部引起的暂停并恢复
    /**
     * Tagged maps run their callbacks in insertion order; registering an existing tag again
     * replaces its callback but keeps the tag's original position.
     */
    private val mTranslateStartCB = LinkedHashMap<String, () -> Unit>()
    private val mTranslatePauseCB = LinkedHashMap<String, () -> Unit>()
    private val mTranslateCompleteCB = LinkedHashMap<String, (context: Context) -> Unit>()
    private val mTranslateLanguageChanged = LinkedHashMap<String, (pair: Pair<String, String>) -> Unit>()
    private val mTranslateLanguageRefreshed = LinkedHashMap<String, () -> Unit>()
    /**
     * Single-slot callbacks default to no-ops, so posting before anything is set does nothing, and
     * each setter replaces the previous callback.
     */
    private var mShowFloatCB: () -> Unit = {}
    private var mRecordRemove: () -> Unit = {}
    private var mRecordClearCB: () -> Unit = {}
    private val mPlayerStart = LinkedHashMap<String, (String) -> Unit>()
    private val mPlayerPause = LinkedHashMap<String, (String) -> Unit>()
    private val mRemainingTimeCBs = LinkedHashMap<String, (Int) -> Unit>()

    private val mScreenOriChanged = LinkedHashMap<String, (Int) -> Unit>()
    private var mHideCenterIcon: () -> Unit = {}
    private var mLanguageListReady: () -> Unit = {}
    private var mRecorderChangedCB: () -> Unit = {}
    private var mChangeToken: () -> Unit = {}

    fun addOnTranslateStart(tag: String, cb: () -> Unit) {
        mTranslateStartCB[tag] = cb
    }

    fun addOnTranslatePause(tag: String, cb: () -> Unit) {
        mTranslatePauseCB[tag] = cb
    }

    fun addOnTranslateComplete(tag: String, cb: (context: Context) -> Unit) {
        mTranslateCompleteCB[tag] = cb
    }

    fun addOnTransLangChanged(tag: String, cb: (pair: Pair<String, String>) -> Unit) {
        mTranslateLanguageChanged[tag] = cb
    }

    fun addOnRemainingTimeCB(tag: String, cb: (Int) -> Unit) {
        mRemainingTimeCBs[tag] = cb
    }

    fun setOnShowFloat(cb: () -> Unit) {
        mShowFloatCB = cb
    }

    fun setOnRecordMove(cb: () -> Unit) {
        mRecordRemove = cb
    }

    fun setOnRecordClear(cb: () -> Unit) {
        mRecordClearCB = cb
    }

    fun setOnRecorderChanged(cb: () -> Unit) {
        mRecorderChangedCB = cb
    }

    fun setOnTokenChanged(cb: () -> Unit) {
        mChangeToken = cb
    }

    fun addOnMediaPlayerStart(tag: String, cb: (String) -> Unit) {
        mPlayerStart[tag] = cb
    }

    fun addOnMediaPlayerPause(tag: String, cb: (String) -> Unit) {
        mPlayerPause[tag] = cb
    }

    fun addOnLangListRefreshed(tag: String, cb: () -> Unit) {
        mTranslateLanguageRefreshed[tag] = cb
    }

    fun addOnScreenOriChanged(tag: String, cb: (Int) -> Unit) {
        mScreenOriChanged[tag] = cb
    }

    fun setOnHideCenterIcon(cb: () -> Unit) {
        mHideCenterIcon = cb
    }

    fun setOnLanguageListReady(cb: () -> Unit) {
        mLanguageListReady = cb
    }


    /**
     * This detaches the tag from each map it names here; the single-slot callbacks are not
     * affected.
     */
    fun removeTagEvents(tag: String) {
        mTranslateStartCB.remove(tag)
        mTranslatePauseCB.remove(tag)
        mTranslateCompleteCB.remove(tag)
        mPlayerStart.remove(tag)
        mPlayerPause.remove(tag)
        mScreenOriChanged.remove(tag)
        mRemainingTimeCBs.remove(tag)
        mTranslateLanguageRefreshed.remove(tag)
    }

    /**
     * When ex is missing or of the wrong type, the branch does nothing and reports no error; each
     * event is logged before dispatch.
     */
    fun postEvent(event: Event, ex: Any? = null) {
        ZInfoRecorder.e("EVENT", "EVENT:$event")
        when (event) {
            Event.TranslateStart -> {
                // With no connection, a toast is shown only if ex is a Context, and both the
                // permission check and the start listeners are skipped.
                if (!LCuiTranslate.isConnected()) {
                    (ex as? Context)?.toast(R.string.sys_network_unavailable)
                    return
                }
                // Start listeners run only when recording permission is granted, and they run
                // before the engine starts, so they observe the state just before recording
                // begins.
                if (AppPermissions.hasRecPermission()) {
                    //只有在拿到录音权限之后才需要回调
                    mTranslateStartCB.values.forEach {
                        it()
                    }
                    (ex as? Context)?.apply {
                        // The recorder choice is applied before start; usingInnerRec() true passes
                        // false here.
                        LCuiTranslate.changeRecorder(!RecordManager.usingInnerRec())
                        LCuiTranslate.start(this)
                    }
                } else {
                    return
                }
            }

            Event.TranslatePause -> {
                // Only the engine is stopped here; pause listeners are notified from
                // handleRecorderPaused instead.
                LCuiTranslate.stop()
            }
            Event.TranslateComplete -> {
                (ex as? Context)?.apply {
                    mTranslateCompleteCB.values.forEach {
                        it(this)
                    }
                }
            }
            Event.ShowFloat -> {
                //点击悬浮窗后显示悬浮窗状态的处理
                mShowFloatCB()
            }
            Event.PlayerStart -> {
                (ex as? String)?.apply {
                    mPlayerStart.values.forEach {
                        it(this)
                    }
                }
            }
            Event.PlayerPause -> {
                (ex as? String)?.apply {
                    mPlayerPause.values.forEach {
                        it(this)
                    }
                }
            }
            Event.RecordListClear -> {
                (ex as? Context)?.apply {
                    // Messages are deleted before the clear callback runs, so the callback sees
                    // storage that is already emptied.
                    FileListManager.Message.delAllMsx(this)
                    mRecordClearCB()
                }
            }
            Event.RecordRemove -> {
                mRecordRemove()
            }
            Event.ScreenOriChanged -> {
                (ex as? Int)?.apply {
                    mScreenOriChanged.values.forEach { cb -> cb(this) }
                }
            }
            Event.HideCenterTopIcon -> {
                mHideCenterIcon()
            }
            Event.TranslateLanguageChanged -> {
                (ex as? Pair<*, *>)?.apply {
                    // Both elements must be Strings; for example, Pair("en", 1) is dropped without
                    // notifying anyone, and after this check the cast below matches the element
                    // types.
                    if (first !is String || second !is String) return@apply
                    @Suppress("UNCHECKED_CAST")
                    val pair = this as Pair<String, String>
                    mTranslateLanguageChanged.values.forEach {
                        it(pair)
                    }
                }
            }
            Event.LanguageListReady -> {
                mLanguageListReady()
            }
            Event.ExchangeSrcTar -> {
                (ex as? Triple<*, *, *>)?.apply {
                    // Any element of the wrong type aborts the exchange before the quiet flag is
                    // set.
                    val c = first as? Context ?: return@apply
                    val f = second as? String ?: return@apply
                    val s = third as? String ?: return@apply
                    // The flag is set before the hand-off, and only the completion lambda resets
                    // it, so pause notifications stay suppressed until EventProcessor invokes it.
                    mQuietStopTranslate = true
                    EventProcessor.handleExchangeSrcTar(c, f, s) {
                        mQuietStopTranslate = false
                    }
                }
            }
            Event.TranslateAnalysisStart -> {
                (ex as? Triple<*, *, *>)?.apply {
                    // As with the exchange, each Triple element must match Context, String,
                    // String, or the analysis does not start.
                    val c = first  as? Context ?: return@apply
                    val f = second as? String ?: return@apply
                    val s = third as? String ?: return@apply
                    EventProcessor.handleStartOpt(c, f, s)
                }
            }
            Event.TranslateAnalysisPause -> {
                (ex as? Context)?.let {
                    EventProcessor.handlePauseTranslateAnalysis(it)
                }
            }
            Event.RemainingTime -> {
                (ex as? Int)?.apply {
                    mRemainingTimeCBs.values.forEach {
                        it(this)
                    }
                }
            }
            Event.RecorderChanged -> {
                mRecorderChangedCB()
            }
            Event.LangListRefreshed -> {
                // This event carries no payload; every tagged refresh listener runs in
                // registration order.
                mTranslateLanguageRefreshed.values.forEach {
                    it()
                }
            }
            Event.ChangeToken -> {
                mChangeToken()
            }
        }
    }

    /**
     * 录音暂停时通知暂停回调，切换源目标引起的暂停除外
     */
    fun handleRecorderPaused() {
        // While a source/target swap is in progress, pause listeners are skipped; otherwise every
        // tagged pause callback runs in insertion order.
        if (mQuietStopTranslate) return
        mTranslatePauseCB.values.forEach {
            it()
        }
    }
}
