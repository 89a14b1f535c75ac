/*
 * Builds a token request from device details and an optional ticket, serializes it with Gson, and
 * passes it to the anonymous or signed-in sync call of LCUIAuthKT; mIsAnno records which kind was
 * last obtained.
 */
package lenovo.lip

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import lenovo.lip.bean.LCuiAuthBean

object LCuiSession {
    private val gson: Gson = Gson()
    /**
     * Changed only when a token comes back, so a failed request that returns null keeps the
     * previous value.
     */
    var mIsAnno = true
    suspend fun syncToken(
        ctx: Context,
        lenovoSt: String?,
        productId: String?,
        clientKey: String?
    ): String? {
        val deviceInfo = LCuiAuthBean.LCuiDeviceInfo().apply {
            mac = LCuiAuth.getMacForCUI()
            vendor = Build.MODEL
            device_id = LCuiCore.get().getDeviceId(ctx)
        }
        val bean = LCuiAuthBean().apply {
            device_info = deviceInfo
            lenovo_id_info = LCuiAuthBean.LIDInfo().apply {
                ticket = lenovoSt
            }
        }
        // Only this map is serialized; bean just supplies the lenovo_id_info object.
        val signMap = HashMap<String, Any?>()
        signMap["product_id"] = productId
        signMap["client_key"] = clientKey
        signMap["device_info"] = deviceInfo
        signMap["lenovo_id_info"] = bean.lenovo_id_info

        // An empty ticket requests an anonymous token
        val token =
            (if (TextUtils.isEmpty(lenovoSt)) LCUIAuthKT.syncAnnoToken(ctx, gson.toJson(signMap)) else LCUIAuthKT.syncToken(
                ctx,
                gson.toJson(signMap)
            ))
        if (token != null) {
            mIsAnno = TextUtils.isEmpty(lenovoSt)
        }
        return token
    }
}
