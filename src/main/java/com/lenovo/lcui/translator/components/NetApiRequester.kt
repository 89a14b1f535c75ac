/*
 * Wraps two network calls in a singleton. freshRemainTime fetches balance items on a background
 * coroutine, sets mIsFree and posts the summed balance as a RemainingTime event from the UI block.
 * coupon checks a code's format before sending it and reports the server's answer through a
 * callback. isFree shows the value from the last successful refresh.
 */
package com.lenovo.lcui.translator.components

import android.content.Context

import com.google.gson.reflect.TypeToken
import com.lenovo.lcui.base.net.ResponseJson
import com.lenovo.lcui.base.net.toData
import com.lenovo.lcui.lehome.bg
import com.lenovo.lcui.lehome.ui

import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

object NetApiRequester {


    private var mIsFree = false

    fun isFree() = mIsFree

    fun CoroutineScope.freshRemainTime(ctx: Context) {
        // Skips the request when no CuiToken is cached, leaving mIsFree unchanged.
        if (Cache.get<String?>(Cache.CacheKey.CuiToken)
                .isNullOrEmpty()
        ) return
        bg {
            val res = SyncRequestManager.reqestRemainTime(ctx)
            if (res.errMsg.isEmpty()) {
                val type = object : TypeToken<List<BalItem>>() {}.type
                val data = res.toData<List<BalItem>>(type)
                mIsFree = data.data?.get(0)?.note?.contains("限时免费") == true
                // Sums balValue over every balList of every item, e.g. [30, 20] and [10] post 60.
                var totalRemainTime = 0
                data.data?.map { s ->
                    s.balList.map {
                        totalRemainTime += it.balValue
                    }
                }
                ui {
                    EventManager.postEvent(
                        EventManager.Event.RemainingTime,
                        totalRemainTime
                    )
                }
            }
        }
    }


    fun CoroutineScope.coupon(ctx: Context, coupon: String, callback: (ok: Boolean, desc: String) -> Unit) {
        // Accepts four dash-separated groups of four uppercase letters or digits, e.g.
        // AB12-CD34-EF56-GH78; lowercase input fails without a request.
        if (!coupon.matches(Regex("[A-Z0-9]{4}\\-[A-Z0-9]{4}\\-[A-Z0-9]{4}\\-[A-Z0-9]{4}"))) {
            return callback.invoke(false, "兑换失败，请输入正确的兑换码")
        }
        bg {
            val res = SyncRequestManager.requestCoupon(ctx, coupon)
            if (res.exception == null) {
                val json = JSONObject(res.json)
                val errCode = json.getString("errorCode")
                val desc = if (json.has("desc")) json.getString("desc") else ""
                ui {
                    // Only errorCode "2000" counts as success; desc is empty when the response
                    // lacks it.
                    callback.invoke(errCode == "2000", desc)
                }
            } else {
                callback.invoke(false, res.errMsg)
            }
        }
    }

    /**
     * JvmName avoids a JVM signature clash with the extension forms, which compile to the same
     * receiver-first parameters.
     */
    @JvmName("freshRemainTimeIn")
    fun freshRemainTime(scope: CoroutineScope, ctx: Context) = scope.freshRemainTime(ctx)

    @JvmName("couponIn")
    fun coupon(scope: CoroutineScope, ctx: Context, coupon: String, callback: (ok: Boolean, desc: String) -> Unit) =
        scope.coupon(ctx, coupon, callback)

    fun ResponseJson.checkPurchaseSubmitted(): Boolean {
        return true
    }


    data class BalItem(val balList: List<BalList>, val note: String?)

    data class BalList(val balValue: Int, val type: String)


}
