/*
 * Sends authenticated HTTP requests for the translation service: the language list, the remaining
 * account time, coupon redemption and a payment URL. Each request goes through a NetBase helper,
 * which calls initHeader to add a bearer token from the cached CuiToken and an Accept-Language
 * header, then makes a synchronous Requester call. The CuiToken cache entry is the shared state:
 * every request reads it, and the 403 retry path overwrites it with a fresh token. The extension
 * functions at the end unwrap BaseCMS replies and retry once after an authentication failure.
 */
package com.lenovo.lcui.translator.components

import android.content.Context

import com.google.gson.reflect.TypeToken
import com.lenovo.lcui.base.components.languageRegion
import com.lenovo.lcui.base.net.Requester
import com.lenovo.lcui.base.net.ResponseData
import com.lenovo.lcui.base.net.ResponseJson

import java.util.Locale

import lenovo.lip.LCuiConst
import lenovo.lip.LCuiTranslate

import org.json.JSONObject

object SyncRequestManager {

    private val URL_LANG_LIST: String = LCuiConst.CUI_API_URL + "/setting/v1.0/lang/list"
    private val CUI_REMAINTIME =
        LCuiConst.CUI_API_URL + "/fusionservice/bsi/v1.0/accountInfo"
    private val CUI_COUPON =
        "${LCuiConst.CUI_API_URL}/fusionservice/coderedeem/v2.0?language=${languageRegion}"

    /**
     * requestPayUrl posts to this URL; because it is a public var, callers can change the target.
     */
    var REQ_PAY_URL = "https://smart.maker.example/audioservice/ide/getPayURLById"
    private val PVT_REQ_PAY_URL = "https://cmsdev.maker.example/musicSearch/ide/getPayURLById"


    /**
     * The locale query is always "cn", whatever the device language is; only the Accept-Language
     * header follows the device locale.
     */
    suspend fun requestTransLanguageList(
        ctx: Context
    ): ResponseJson {
        // 防护：若 CuiToken 为空，跳过请求
        if (Cache.get<String>(Cache.CacheKey.CuiToken) == null)
            // Returns a ResponseJson built from "{}" and "EMPTY TOKEN" without making any network
            // call, so callers must handle this result as well as real responses.
            return ResponseJson("{}", "EMPTY TOKEN", null)

        // An empty map is passed so that initHeader can fill it; NetBase changes the map in place.
        val headers = mutableMapOf<String, String>()
        return NetBase.doGet(
            ctx, "$URL_LANG_LIST?locale=cn",
            headers = headers
        )
    }

    suspend fun reqestRemainTime(
        ctx: Context
    ): ResponseJson {
        // 防护：若 CuiToken 为空，跳过请求
        if (Cache.get<String>(Cache.CacheKey.CuiToken) == null)
            return ResponseJson("{}", "EMPTY TOKEN", null)

        val headers = mutableMapOf<String, String>()
        // If this GET fails with a 403, the retry lambda sends a second GET with a new default
        // header map. initHeader then reads the token that checkResultVerified just cached.
        return NetBase.doGet(
            ctx, CUI_REMAINTIME,
            headers = headers
        ).checkResultVerified<Any>(ctx) { NetBase.doGet(ctx, CUI_REMAINTIME) }
    }

    /**
     * This request has no empty-token guard and no 403 retry; with no cached token, the header
     * becomes "Bearer " followed by nothing.
     */
    suspend fun requestCoupon(
        ctx: Context,
        code: String
    ): ResponseJson {
        val headers = mutableMapOf<String, String>()
        // For the code ABC, the body is {"license_code":"ABC"}.
        val json = JSONObject().put("license_code", code).toString()
        return NetBase.doPostJson(ctx, CUI_COUPON, headers = headers, json)
    }

    suspend fun requestPayUrl(
        ctx: Context,
        lenovoID: String,
        lenovoName: String,
    ): ResponseJson {
        val params = mutableMapOf<String, String>().apply {
            put("lenovoUsername", lenovoName)
            put("lenovoId", lenovoID)
            // A missing token is sent as an empty string instead of stopping the request.
            put("cuiToken", Cache.get<String>(Cache.CacheKey.CuiToken) ?: "")
        }
        val headers = mutableMapOf<String, String>()
        return NetBase.doPost(ctx, REQ_PAY_URL, headers = headers, params = params)
    }

    /**
     * Overwrites any Authorization and Accept-Language values already in the map. For example, the
     * locale en_US gives "en-US", and a locale with no country gives "en-".
     */
    fun initHeader(headers: MutableMap<String, String>) {
        val token = Cache.get<String>(Cache.CacheKey.CuiToken) ?: ""
        headers["Authorization"] = "Bearer $token"
        val defaultLocal = Locale.getDefault()
        val acceptLanguage = "${defaultLocal.language}-${defaultLocal.country}"
        headers["Accept-Language"] = acceptLanguage
    }


    /**
     * GET helpers send params in the URL, doPost and doPostObj send them as a body, and the Json
     * helpers send a raw JSON string. The Obj variants parse the reply into BaseCMS<T> through the
     * TypeToken; the others use Any.
     */
    object NetBase {
        suspend inline fun doGet(
            ctx: Context,
            url: String,
            headers: MutableMap<String, String> = mutableMapOf(),
            params: Map<String, String> = emptyMap()
        ): ResponseJson {
            initHeader(headers)
            return Requester(
                url, Any::class.java
            ).https(ctx).headers(headers).urlParam(params).syncGet(ctx)
        }

        suspend inline fun <T : Any> doGetObj(
            ctx: Context, url: String,
            type: TypeToken<BaseCMS<T>>,
            headers: MutableMap<String, String> = mutableMapOf(),
            params: Map<String, String> = emptyMap(),
        ): ResponseData<BaseCMS<T>> {
            initHeader(headers)
            return Requester(
                url, type
            ).https(ctx).headers(headers).urlParam(params).syncGetObj(ctx)
        }

        suspend inline fun doPost(
            ctx: Context,
            url: String,
            headers: MutableMap<String, String> = mutableMapOf(),
            params: Map<String, String> = emptyMap()
        ): ResponseJson {
            initHeader(headers)
            return Requester(
                url, Any::class.java
            ).https(ctx).headers(headers).body(params).syncPost(ctx)
        }

        suspend inline fun <T : Any> doPostObj(
            ctx: Context, url: String,
            type: TypeToken<BaseCMS<T>>,
            headers: MutableMap<String, String> = mutableMapOf(),
            params: Map<String, String> = emptyMap()
        ): ResponseData<BaseCMS<T>> {
            initHeader(headers)
            return Requester(
                url, type
            ).https(ctx).headers(headers).body(params).syncPostObj(ctx)
        }

        suspend inline fun doPostJson(
            ctx: Context,
            url: String,
            headers: MutableMap<String, String> = mutableMapOf(),
            json: String
        ): ResponseJson {
            initHeader(headers)
            return Requester(
                url, Any::class.java
            ).https(ctx).headers(headers).jsonBody(json).syncPost(ctx)
        }

        suspend inline fun <T : Any> doPostJsonObj(
            ctx: Context, url: String,
            type: TypeToken<BaseCMS<T>>,
            headers: MutableMap<String, String> = mutableMapOf(),
            json: String
        ): ResponseData<BaseCMS<T>> {
            initHeader(headers)
            return Requester(
                url, type
            ).https(ctx).headers(headers).jsonBody(json).syncPostObj(ctx)
        }
    }
}

private val _RESP_OK = "Y"

fun <T> ResponseData<BaseCMS<T>>.getData(): T? {
    val data = this.data
    // A null status counts as "N", so a null data value or any status other than "Y" returns null.
    if (data == null || _RESP_OK != (data.status ?: "N"))
        return null
    return data.res
}

/**
 * The server's msg wins; errMsg is used only when data or its msg is null.
 */
fun ResponseData<BaseCMS<*>>.getErrMsg(): String? {
    return data?.msg ?: errMsg
}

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

    Cache.put(Cache.CacheKey.CuiToken, token)
    // The retried result is not checked again, so there is at most one retry. With the default
    // retryBlock, the original failed result is returned after the token is refreshed.
    return retryBlock()
}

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
        // If no new token can be fetched, the cache is left as it was and the original failed
        // response is returned.
        return this

    Cache.put(Cache.CacheKey.CuiToken, token)
    // 使用传入的 retryBlock 重试请求（或返回原始结果）
    return retryBlock()
}
