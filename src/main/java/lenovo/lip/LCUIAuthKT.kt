/*
 * Obtains access tokens from the auth service, and each request first fetches a nonce from the
 * /nonce endpoint to send as the csrf_token header. auth and guest report through an LCUICallback,
 * while syncToken and syncAnnoToken are suspend versions that return the token or null. auth and
 * syncToken store the token with its expiry in AuthStorage, and guest stores nothing. auth sets
 * LCuiSession.mIsAnno to false and guest sets it to true. A failed or missing nonce does not stop
 * the token request, which is then sent with an empty header.
 */
package lenovo.lip

import android.content.Context
import com.lenovo.lcui.base.components.AuthStorage
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.net.Requester
import lenovo.lip.bean.LCUIAuthResp
import lenovo.lip.interfaces.LCUICallback

object LCUIAuthKT {

    /**
     * The stored expiry is now plus expire_in seconds in milliseconds, so expire_in 3600 gives now
     * + 3,600,000 ms. callback.succeed is handed to AuthStorage.writeAsync rather than called
     * directly.
     */
    @JvmStatic
    fun auth(
        ctx: Context,
        callback: LCUICallback,
        param: String
    ) = asyncNonce(ctx) { nonce ->
        // the request body carries credentials, so only its size is logged
        ZInfoRecorder.e("auth param", "length=${param.length}")
        with(Requester<LCUIAuthResp>()) {
            setMType(LCUIAuthResp::class.java)
            url(LCuiConst.LCUI_AUTH_URL + "/token")
            https(ctx)
            jsonBody(param)
            header("csrf_token", nonce)
            Post(ctx, { resp ->
                if (resp?.code != 0 || resp.data == null) {
                    callback.failed(resp?.msg ?: "NULL RESPONSE")
                } else {
                    LCuiSession.mIsAnno = false
                    AuthStorage.writeAsync(
                        ctx, resp.data.access_token,
                        System.currentTimeMillis() + resp.data.expire_in * 1000L
                    ) { callback.succeed(resp.data.access_token, false) }
                }
            }, { reason -> callback.failed(reason) })
        }
    }

    /**
     * Follows the same nonce-then-post flow as auth but uses the anonymous URL, and it passes true
     * to succeed.
     */
    @JvmStatic
    fun guest(ctx: Context, callback: LCUICallback, param: String) = asyncNonce(ctx) { nonce ->
        with(Requester<LCUIAuthResp>()) {
            setMType(LCUIAuthResp::class.java)
            url(LCuiConst.LCUI_AUTH_ANNO_URL)
            https(ctx)
            header("csrf_token", nonce)
            jsonBody(param)
            Post(ctx, { resp ->
                if (resp?.code != 0 || resp.data == null) {
                    callback.failed(resp?.msg ?: "NULL RESPONSE")
                } else {
                    LCuiSession.mIsAnno = true
                    callback.succeed(resp.data.access_token, true)
                }
            }, { reason -> callback.failed(reason) })
        }
    }

    /**
     * Returns null when the response or its data is missing. The token is written only when
     * expire_in is non-zero, so a zero expiry still returns the token without saving it.
     */
    suspend fun syncToken(ctx: Context, param: String): String? {
        val nonce = syncNonce(ctx)
        return with(Requester<LCUIAuthResp>()) {
            setMType(LCUIAuthResp::class.java)
            url(LCuiConst.LCUI_AUTH_URL + "/token")
            https(ctx)
            header("csrf_token", nonce)
            jsonBody(param)
            val resp = syncPostObj(ctx)
            var token: String? = null
            with(resp.data) {
                this?.data?.let {
                    token = it.access_token
                    if (it.expire_in != 0){
                        AuthStorage.write(
                            ctx, it.access_token,
                            System.currentTimeMillis() + it.expire_in * 1000L
                        )
                    }
                }
            }
            token
        }
    }

    suspend fun syncAnnoToken(ctx: Context, param: String): String? {
        val nonce = syncNonce(ctx)
        return with(Requester<LCUIAuthResp>()) {
            setMType(LCUIAuthResp::class.java)
            url(LCuiConst.LCUI_AUTH_ANNO_URL)
            https(ctx)
            header("csrf_token", nonce)
            jsonBody(param)
            syncPostObj(ctx).data?.data?.access_token
        }
    }

    /**
     * On request failure, or on a null or empty nonce, success still receives an empty string, so
     * the caller's token request is still sent.
     */
    private fun asyncNonce(ctx: Context, success: (String) -> Unit){
        with(Requester<NonceData>()) {
            setMType(NonceData::class.java)
            url(LCuiConst.LCUI_AUTH_URL + "/nonce")
            https(ctx)
            jsonBody("{}")
            Get(ctx, { data ->
                val token = data?.data
                if (token.isNullOrEmpty()) success("") else success(token)
            }, { success("") })
        }
    }

    private suspend fun syncNonce(ctx: Context): String {
        return with(Requester<NonceData>()) {
            setMType(NonceData::class.java)
            url(LCuiConst.LCUI_AUTH_URL + "/nonce")
            https(ctx)
            jsonBody("{}")
            val nonce = syncGetObj(ctx).data?.data
            nonce ?: ""
        }
    }

    /**
     * Response shape of the nonce endpoint, where data carries the nonce string.
     */
    data class NonceData(
        val code: Int,
        val message: String?,
        val data: String?
    )

}
