@file:JvmName("SyncRequestManagerKt")

package com.lenovo.lcui.translator.components

import android.content.Context

import com.lenovo.lcui.base.net.ResponseData
import com.lenovo.lcui.base.net.ResponseJson

import lenovo.lip.LCuiTranslate

private val _RESP_OK = "Y"

/**
 * Returns res only when status is "Y". Missing data, a missing status or any other status yields
 * null.
 */
fun <T> ResponseData<BaseCMS<T>>.getData(): T? {
    val data = this.data
    if (data == null || _RESP_OK != (data.status ?: "N"))
        return null
    return data.res
}

fun ResponseData<BaseCMS<*>>.getErrMsg(): String? {
    return data?.msg ?: errMsg
}

/**
 * Any exception message containing "403" counts as an auth failure. The token is refreshed at most
 * once and retryBlock runs once. The default retryBlock returns this failed result unchanged.
 */
private suspend fun <T> ResponseData<T>.checkResultVerified(
    ctx: Context,
    retryBlock: suspend () -> ResponseData<T> = { this }
): ResponseData<T> {
    // 检查是否为认证失败（403 Authentication failed）
    val is403AuthFailure =
        exception?.message?.contains("403") == true
    
    if (!is403AuthFailure) {
        // 不是 403 认证失败，直接返回原始结果
        return this
    }
    
    // 是 403 认证失败，重新获取 token 并重试
    val token = LCuiTranslate.syncToken(ctx, "")
    if (token == null)
        return this

    // Stored before retrying so that a retry going through initHeader sends the new token.
    Cache.put(Cache.CacheKey.CuiToken, token)
    return retryBlock()
}

/**
 * Same rule as the ResponseData version above.
 */
internal suspend fun <T> ResponseJson.checkResultVerified(
    ctx: Context,
    retryBlock: suspend () -> ResponseJson = { this }
): ResponseJson {
    // 检查是否为认证失败（403 Authentication failed）
    val is403AuthFailure =
        this.exception?.message?.contains("403") == true
    
    if (!is403AuthFailure) {
        // 不是 403 认证失败，直接返回原始结果
        return this
    }
    
    // 是 403 认证失败，重新获取 token 并重试
    val token = LCuiTranslate.syncToken(ctx, "")
    if (token == null)
        return this

    Cache.put(Cache.CacheKey.CuiToken, token)
    // 使用传入的 retryBlock 重试请求（或返回原始结果）
    return retryBlock()
}
