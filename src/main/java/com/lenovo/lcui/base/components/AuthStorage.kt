package com.lenovo.lcui.base.components

import android.content.Context
import com.lenovo.lcui.manager.SPManager
import kotlin.concurrent.thread

/**
 * The CUI token and its expiry (absolute milliseconds), kept across launches.
 */
object AuthStorage {
    private const val SP_NAME = "auth"
    private const val KEY_TOKEN = "cui_token"
    private const val KEY_EXPIRE = "expire_at"

    /** The stored token, or "" when none is stored or it has expired. */
    fun getCuiToken(ctx: Context): String {
        val sp = SPManager.getSP(ctx, SP_NAME)
        if (sp.getLong(KEY_EXPIRE, 0L) <= System.currentTimeMillis()) return ""
        return sp.getString(KEY_TOKEN, "") ?: ""
    }

    fun write(ctx: Context, token: String, expireAt: Long) {
        SPManager.getSP(ctx, SP_NAME).edit()
            .putString(KEY_TOKEN, token)
            .putLong(KEY_EXPIRE, expireAt)
            .commit()
    }

    /** Writes on a worker thread, then calls stored on the main thread. */
    fun writeAsync(ctx: Context, token: String, expireAt: Long, stored: () -> Unit) {
        thread {
            write(ctx, token, expireAt)
            HandlerEx.delay(0L, stored)
        }
    }
}
