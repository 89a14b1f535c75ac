/*
 * Relays callbacks from the LCuiTranslate SDK to listeners registered under string tags. init()
 * hooks the SDK callbacks: status events go through invokeEvent to the listener map for that
 * event, results go to every result listener, and pause goes straight to EventManager. Listeners
 * are looked up when an event fires, so a listener registered after init() still receives later
 * events. A tag holds at most one listener per event, and registering it again replaces the
 * earlier callback.
 */
package com.lenovo.lcui.translator.components

import lenovo.lip.LCuiTranslate

object XUIManager {
    /**
     * Listeners per event, keyed by tag; an event's inner map is created on first registration and
     * is kept even after it is emptied.
     */
    private val mEventMap = mutableMapOf<XUIEvent,
            MutableMap<String, (m: String?, conn: Boolean?) -> Unit>>()
    private val mResultEvents = mutableMapOf<String, (text: String,
                                                      target: String,
                                                      isSegmentEnd: Boolean,
                                                      segId: Int) -> Unit>()

    /**
     * No SDK event reaches any listener until this has run.
     */
    fun init() {
        LCuiTranslate.setOnReady { invokeEvent(XUIEvent.READY) }
        LCuiTranslate.setOnResume { invokeEvent(XUIEvent.RESUME) }
        LCuiTranslate.setOnTranslateStop { invokeEvent(XUIEvent.SVC_STOP, it) }
        LCuiTranslate.setOnSDKError { invokeEvent(XUIEvent.SDK_ERR, it) }
        LCuiTranslate.setOnConnectChanged {
            // The connection state arrives as the Boolean argument, and the String argument stays
            // null.
            invokeEvent(XUIEvent.CONNECT_CHANGED, bool = it)
        }
        LCuiTranslate.setOnResult { src, tar, isSegmentEnd, id ->
            mResultEvents.forEach {
                it.value.invoke(src, tar, isSegmentEnd, id)
            }
        }
        LCuiTranslate.setOnBalanceChanged { invokeEvent(XUIEvent.BALANCE_CHANGED, it) }
        // Pause bypasses the listener maps, so no registered tag can observe it.
        LCuiTranslate.setOnPausedCB { EventManager.handleRecorderPaused() }
    }

    fun regEvent(tag: String, event: XUIEvent,
                 onEvent: (m: String?, conn: Boolean?) -> Unit) {
        if (!mEventMap.containsKey(event)) {
            mEventMap[event] = mutableMapOf()
        }
        mEventMap[event]?.put(tag, onEvent)
    }

    fun regResultEvent(tag: String, callback: (text: String,
                                               target: String,
                                               isSegmentEnd: Boolean,
                                               segId: Int) -> Unit) {
        mResultEvents[tag] = callback
    }

    fun unRegResultEvent(tag: String) {
        mResultEvents.remove(tag)
    }

    fun sdkInited(): Boolean {
        return LCuiTranslate.isInited()
    }

    fun unRegEvent(event: XUIEvent, tag: String) {
        if (mEventMap.containsKey(event)) {
            mEventMap[event]?.remove(tag)
        }
    }

    /**
     * Removes the tag from every event's map; a map without that tag is left unchanged.
     */
    fun unRegEvents(tag: String) {
        mEventMap.values.map {
            it.remove(tag)
        }
    }

    fun isTranslating() = LCuiTranslate.isRecording()

    fun getLastTranslateResult() = LCuiTranslate.getLastResultData()

    fun getLastRecordDuration() = LCuiTranslate.getLastRecordDuration()

    /**
     * Arguments not passed default to null, so a READY listener receives (null, null).
     */
    private fun invokeEvent(event: XUIEvent,
                            str: String? = null,
                            bool: Boolean? = null) {
        mEventMap[event]?.forEach {
            it.value.invoke(str, bool)
        }
    }

    /**
     * Lets callers fire READY themselves, reaching the same listeners as the SDK's ready callback.
     */
    fun invokeCUISDKReady() {
        invokeEvent(XUIEvent.READY)
    }

    enum class XUIEvent {
        READY, // UI就绪
        RESUME, // 翻译恢复
        SVC_STOP, // 翻译停止
        SDK_ERR, // SDK执行错误
        CONNECT_CHANGED, // 网络连接状态变化
        BALANCE_CHANGED // 余额变化
    }
}
