/*
 * Runs callbacks after a delay in milliseconds, on a shared main-looper Handler or on any Handler
 * through the extension.
 */
package com.lenovo.lcui.base.components

import android.os.Handler
import android.os.Looper

object HandlerEx {
    private val _H = Handler(Looper.getMainLooper())
    fun delay(ms: Long, runnable:  () -> Unit): Boolean {
        return _H.postDelayed({ runnable() }, ms)
    }
}

fun Handler.delay(ms: Long, runnable:  () -> Unit): Boolean {
    return postDelayed({ runnable() }, ms)
}
