/*
 * Wraps a non-cancellable Android Dialog built from a fixed layout, with setters for a header
 * image, message text, two button labels and click callbacks. Callers configure it and then call
 * show(). Each button listener dismisses the dialog before running the caller's code, and the
 * cancel button has no listener until cancelCB is called.
 */
package com.lenovo.lcui.translator.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lenovo.lcui.translator.R

class SimpleDialog(
    ctx: Context
) {
    /**
     * Back key and outside touches are disabled, so the dialog closes only through dismiss(),
     * which the button listeners call.
     */
    private val mDialog: Dialog = Dialog(ctx, R.style.simple_dialog).apply {
        setContentView(R.layout.d_simple)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun header(imgUrl: String, circle: Boolean = true) {

    }

    fun content(contentId: Int) {
        mTvContent.setText(contentId)
    }

    fun content(content: String) {
        mTvContent.text = content
    }

    fun header(res: Int, circle: Boolean = true) {
        mImgHeader.setImageResource(res)
    }

    fun applyStrId(textId: Int) {
        mTvApply.setText(textId)
    }

    fun cancelStrId(textId: Int) {
        mTvCancel.setText(textId)
    }

    fun applyCB(applyCB: () -> Unit) {
        // Each call replaces the earlier listener, and the dialog is already closed when applyCB
        // runs.
        mTvApply.setOnClickListener {
            dismiss()
            applyCB()
        }
    }

    fun cancelCB(cancelCB: () -> Unit) {
        mTvCancel.setOnClickListener {
            dismiss()
            cancelCB()
        }
    }


    fun show() {
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }

    fun show(cb: () -> Unit) {
        applyCB(cb)
        show()
    }


    /**
     * The view is looked up on first access, after setContentView has run in mDialog's
     * initializer. The cast throws if that id is not an ImageView.
     */
    val mImgHeader: ImageView by lazy {
        mDialog.findViewById<View>(
            R.id.img_d_simple
        ) as ImageView
    }
    val mTvContent: TextView by lazy {
        mDialog.findViewById<View>(
            R.id.tv_d_simple_content
        ) as TextView
    }
    val mTvApply: TextView by lazy {
        mDialog.findViewById<View>(
            R.id.tv_d_simple_action_apply
        ) as TextView
    }
    val mTvCancel: TextView by lazy {
        mDialog.findViewById<View>(
            R.id.tv_d_simple_action_cancel
        ) as TextView
    }
}
