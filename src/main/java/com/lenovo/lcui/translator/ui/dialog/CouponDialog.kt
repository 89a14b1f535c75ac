/*
 * Shows an input dialog for redeeming a code. The dialog stays open while the request runs and
 * closes only when redemption succeeds.
 */
package com.lenovo.lcui.translator.ui.dialog

import android.content.Context
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.NetApiRequester
import kotlinx.coroutines.CoroutineScope

class CouponDialog(ctx: Context, scope :CoroutineScope): InputDialog(ctx) {

    init {
        content("输入兑换码")
        applyStrId(R.string.confirm_btn)
        cancelStrId(R.string.cancel_btn)
        // Blank input is ignored. Otherwise the trimmed text is sent, and on success the remaining
        // time is refreshed before the message is shown.
        applyCBNoDissmiss {
            if (getETText().isBlank()) {
                return@applyCBNoDissmiss
            }
            NetApiRequester.coupon(scope, ctx,  getETText().trim()) { suc, msg ->
                if (suc) {
                    NetApiRequester.freshRemainTime(scope, ctx)
                    ctx.toast(msg)
                    dismiss()
                } else {
                    // Clearing the field on failure lets the user type a new code without
                    // reopening the dialog.
                    clearET()
                    ctx.toast(msg)
                }
            }
        }
        cancelCB {

        }
    }
}
