/*
 * Builds a recording-permission prompt on WrapSimpleDialog: no header image, a title, content
 * naming the app, and apply and cancel labels. Cancel dismisses it and logs a tap. show() either
 * displays it or skips straight to the permission request.
 */
package com.lenovo.lcui.translator.ui.dialog

import android.app.Activity
import com.lenovo.lcui.base.components.isLenovoP11Pro
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.ui.TransActivity

class AudioSrcPermDialog(val ctx: Activity) : WrapSimpleDialog(ctx) {

    init {
        initView()
    }

    private fun initView() {
        mImgHeader.showOrHide(false)
        title(R.string.dialog_record_perm_title)
        // The app name fills the format argument of the content string.
        val txt = ctx.resources.getString(R.string.dialog_record_perm_content, ctx.resources.getString(R.string.app_name))
        content(txt)
        applyStrId(R.string.dialog_record_perm_apply)
        cancelStrId(R.string.cancel_btn)
        // Cancelling only dismisses and logs; nothing is requested on this path.
        cancelCB {
            dismiss()
            LUDPEvents.tipsTapEvent(ctx, LUDPEvents.TipsTapEvent.reocrdtip1_cancle)
        }
    }

    // On the P11 Pro the prompt is shown first; other devices request the permission right away.
    override fun show() {
        if (isLenovoP11Pro()) {
            // The block requests the permission, then requests media capture only when inner
            // switching is supported and not yet ready. The continue tap is logged only in that
            // case.
            show {
                RecordManager.applyPermission()
                if (RecordManager.changeInnerSupported() && !RecordManager.innerIsReady()) {
                    TransActivity.Launcher.requestMediaCapture(ctx)
                    LUDPEvents.tipsTapEvent(ctx, LUDPEvents.TipsTapEvent.reocrdtip1_countinue)
                }
            }
            // The display event is logged on every P11 Pro show, independent of the user's choice.
            LUDPEvents.tipsDispEvent(ctx, LUDPEvents.TipsDispEvent.reocrdtip1)
        } else {
            // No dialog and no events here; the same request sequence runs at once.
            RecordManager.applyPermission()
            if (RecordManager.changeInnerSupported() && !RecordManager.innerIsReady()) {
                TransActivity.Launcher.requestMediaCapture(ctx)
            }
        }
    }
}
