/*
 * Chained setters fill in the URL, headers, query, body and parsed type. A sync call then runs
 * request on the IO dispatcher, or Get/Post launch on the main scope and deliver to a callback.
 * request folds every outcome into a ResponseJson, and toData parses it with Gson against mType.
 */
package com.lenovo.lcui.base.net

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.lenovo.lcui.base.net.exception.FishNetException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One HTTP request, built step by step. Failures (an I/O error or an answer other than 2xx) come
 * back as errMsg and exception, never as a throw. The parsed forms read the body as T.
 */
class Requester<T>() {
    private var mUrl = ""
    /**
     * Stays Any unless a typed constructor or setMType sets it.
     */
    private var mType: Type = Any::class.java
    private val mHeaders = mutableMapOf<String, String>()
    private val mUrlParams = mutableMapOf<String, String>()
    private var mBody = ""
    /**
     * The Content-Type sent with a POST. Whichever of body or jsonBody was called last sets both
     * it and the body text.
     */
    private var mContentType = FORM

    constructor(url: String, klz: Class<T>) : this() {
        mUrl = url
        mType = klz
    }

    constructor(url: String, type: TypeToken<T>) : this() {
        mUrl = url
        mType = type.type
    }

    fun setMType(klz: Class<T>) {
        mType = klz
    }

    fun url(url: String) = apply { mUrl = url }

    /** https URLs use the platform's TLS and trust store; nothing more is set up. */
    fun https(ctx: Context) = this

    fun header(key: String, value: String) = apply { mHeaders[key] = value }

    fun headers(headers: Map<String, String>) = apply { mHeaders.putAll(headers) }

    fun urlParam(params: Map<String, String>) = apply { mUrlParams.putAll(params) }

    /** A form-encoded POST body. */
    fun body(params: Map<String, String>) = apply {
        mBody = encode(params)
        mContentType = FORM
    }

    fun jsonBody(json: String) = apply {
        mBody = json
        mContentType = JSON
    }

    suspend fun syncGet(ctx: Context) = withContext(Dispatchers.IO) { request("GET") }

    suspend fun syncPost(ctx: Context) = withContext(Dispatchers.IO) { request("POST") }

    suspend fun syncGetObj(ctx: Context): ResponseData<T> = syncGet(ctx).toData(mType)

    suspend fun syncPostObj(ctx: Context): ResponseData<T> = syncPost(ctx).toData(mType)

    /** Calls onData or onFail on the main thread. */
    fun Get(ctx: Context, onData: (T?) -> Unit, onFail: (String) -> Unit) = MainScope().launch {
        // The request itself runs on the IO dispatcher; only deliver runs on the main thread.
        deliver(syncGetObj(ctx), onData, onFail)
    }

    fun Post(ctx: Context, onData: (T?) -> Unit, onFail: (String) -> Unit) = MainScope().launch {
        deliver(syncPostObj(ctx), onData, onFail)
    }

    private fun deliver(res: ResponseData<T>, onData: (T?) -> Unit, onFail: (String) -> Unit) {
        // A failure is decided by the exception alone. An empty 2xx body parses to null and
        // reaches onData as null.
        if (res.exception == null) onData(res.data) else onFail(res.errMsg)
    }

    private fun request(method: String): ResponseJson {
        val query = encode(mUrlParams)
        // Params go after "?", or after "&" when the URL already has a query: "a?x=1" plus y=2
        // gives "a?x=1&y=2".
        val url = if (query.isEmpty()) mUrl else mUrl + (if ('?' in mUrl) "&" else "?") + query
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = method
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            mHeaders.forEach { (k, v) -> conn.setRequestProperty(k, v) }
            if (method == "POST") {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", mContentType)
                // The body must be written before responseCode is read, since that call completes
                // the exchange.
                conn.outputStream.use { it.write(mBody.toByteArray(Charsets.UTF_8)) }
            }
            val code = conn.responseCode
            val ok = code in 200..299
            // A non-2xx body comes from errorStream, which can be null; that gives an empty text.
            val text = (if (ok) conn.inputStream else conn.errorStream)
                ?.bufferedReader()?.use { it.readText() } ?: ""
            conn.disconnect()
            // On failure the error body stays in json, and the exception's message carries the
            // HTTP code.
            if (ok) ResponseJson(text, "", null)
            else FishNetException(code, text).let { ResponseJson(text, it.message ?: "", it) }
        } catch (e: Exception) {
            // Connection, timeout and stream errors all end here, with an empty body.
            ResponseJson("", e.toString(), e)
        }
    }

    /**
     * Keys and values are form-encoded as UTF-8, so a space becomes "+" and "&" becomes "%26".
     */
    private fun encode(params: Map<String, String>) = params.entries.joinToString("&") {
        URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
    }

    companion object {
        private const val FORM = "application/x-www-form-urlencoded"
        private const val JSON = "application/json; charset=utf-8"
        private const val TIMEOUT_MS = 15_000
    }
}
