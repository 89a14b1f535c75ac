/*
 * Shows a no-balance dialog that offers to open the shop page, and reports display and tap
 * analytics through LUDPEvents. mStoreDialogEnterShown makes sure only one dialog is up at a time:
 * it is set when the dialog is shown and cleared by either button callback.
 */
package com.lenovo.lcui.translator.components

import android.content.Intent
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.ui.DryMainActivity
import com.lenovo.lcui.translator.ui.ShopWebview
import com.lenovo.lcui.translator.ui.dialog.WrapSimpleDialog

object StoreProcessor {
    private var mPurchaseComplete = false
    internal var mStoreDialogEnterShown = false

    fun getPurchaseComplete() = mPurchaseComplete

    fun showStoreDialog(activity: DryMainActivity) {
        // Repeated calls while the dialog is open return here without showing another one.
        if (mStoreDialogEnterShown) return
        mStoreDialogEnterShown = true
        val storeDialog = WrapSimpleDialog(activity)
        storeDialog.apply {
            storeDialog.title(R.string.translator_no_balance)
            storeDialog.cancelStrId(R.string.confirm_btn)
            storeDialog.applyStrId(R.string.set_buy_title)
            // The apply button opens the shop page, clears the guard and logs a purchase tap.
            storeDialog.applyCB {
                launchStorePage(activity)
                mStoreDialogEnterShown = false
                LUDPEvents.tipsTapEvent(
                    activity,
                    LUDPEvents.TipsTapEvent.usedup_purchase
                )
            }
            // The cancel button clears the guard, dismisses the dialog and logs an okay tap.
            storeDialog.cancelCB {
                mStoreDialogEnterShown = false
                storeDialog.dismiss()
                LUDPEvents.tipsTapEvent(
                    activity,
                    LUDPEvents.TipsTapEvent.usedup_okey
                )
            }
        }.show()
        // The display event is logged once per dialog actually shown, after show().
        LUDPEvents.tipsDispEvent(
            activity,
            LUDPEvents.TipsDispEvent.usedup
        )
    }

    fun launchStorePage(activity: DryMainActivity) {
        activity.startActivity(Intent(activity, ShopWebview::class.java))
    }
}
