package com.lenovo.lcui.base.net

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * A response body as text. errMsg is empty and exception null when the request succeeded.
 */
data class ResponseJson(
    val json: String,
    val errMsg: String,
    val exception: Exception?
)

/**
 * A response body parsed into T; data is null when the request or the parsing failed.
 */
data class ResponseData<T>(
    val data: T?,
    val errMsg: String,
    val exception: Exception?
)

fun <T> ResponseJson.toData(type: Type): ResponseData<T> {
    if (exception != null) return ResponseData(null, errMsg, exception)
    return try {
        ResponseData(Gson().fromJson<T>(json, type), errMsg, null)
    } catch (e: Exception) {
        ResponseData(null, e.toString(), e)
    }
}
