package com.lenovo.lcui.base.components

import android.util.Log

/**
 * The app's log: e for errors and events, v for details, count for calls counted by tag.
 */
object ZInfoRecorder {
    enum class LogLevel { Verbose, Error, None }

    private var mLevel = LogLevel.Error
    private val mCounts = mutableMapOf<String, Int>()

    fun init(level: LogLevel) {
        mLevel = level
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        if (mLevel <= LogLevel.Error) Log.e(tag, msg)
    }

    fun v(tag: String, msg: String) {
        if (mLevel <= LogLevel.Verbose) Log.v(tag, msg)
    }

    @Synchronized
    fun count(tag: String, msg: String) {
        val n = (mCounts[tag] ?: 0) + 1
        mCounts[tag] = n
        e(tag, "#$n $msg")
    }
}
