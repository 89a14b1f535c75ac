package com.lenovo.lcui.base.components

import android.os.Handler

/**
 * Returns postDelayed's result, which is false when the looper is exiting.
 */
fun Handler.delay(ms: Long, runnable:  () -> Unit): Boolean {
    return postDelayed({ runnable() }, ms)
}
