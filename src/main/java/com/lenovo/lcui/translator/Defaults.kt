/*
 * No-op CUI callback that ignores both success and failure results.
 */
package com.lenovo.lcui.translator

import lenovo.lip.interfaces.LCUICallback

val DEFAULT_CUICALLBACK = object : LCUICallback {
    override fun succeed(cuiToken: String, isGuest: Boolean) {
    }

    override fun failed(msg: String) {
    }

}
