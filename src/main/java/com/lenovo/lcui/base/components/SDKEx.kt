/*
 * Runs a block on its receiver and returns the fallback o when an Exception is thrown.
 */
package com.lenovo.lcui.base.components

fun <T, R> T.safe(o: R? = null, block: T.() -> R): R? {
    return try {
        block.invoke(this)
    } catch (e: Exception) {
        e.printStackTrace()
        o
    }
}
