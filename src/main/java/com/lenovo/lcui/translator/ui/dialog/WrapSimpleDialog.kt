/*
 * Builds a non-cancellable dialog with an optional header image, a title, a message and
 * apply/cancel buttons, whose texts and callbacks callers set before showing it. The autoDismiss
 * flag decides whether apply closes the dialog before its callback runs, while cancel always
 * dismisses first. Views are found lazily on first use.
 */
package com.lenovo.lcui.translator.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.translator.R

open class WrapSimpleDialog(
    ctx: Context,
    val autoDismiss: Boolean = true
) {
    private val mDialog: Dialog = Dialog(ctx, R.style.simple_dialog).apply {
        setContentView(R.layout.d_wrap_simple)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun header(imgUrl: String, circle: Boolean = true) {

    }

    fun title(contentId: Int) {
        mTvTitle.setText(contentId)
    }

    fun title(contentId: String) {
        mTvTitle.text = contentId
    }

    fun content(contentId: Int) {
        mTvContent.setText(contentId)
    }

    fun content(content: String) {
        mTvContent.text = content
    }

    fun header(res: Int, circle: Boolean = true) {
        // Making the image visible undoes an earlier noHeader(), so whichever of the two is called
        // last wins.
        mImgHeader.showOrHide(true)
        mImgHeader.setImageResource(res)
    }

    fun noHeader() {
        mImgHeader.showOrHide(false)
    }

    fun applyStrId(textId: Int) {
        mTvApply.setText(textId)
    }

    fun cancelStrId(textId: Int) {
        mTvCancel.setText(textId)
    }

    fun applyCB(applyCB: () -> Unit) {
        mTvApply.setOnClickListener {
            // With autoDismiss false, the dialog stays open after apply unless the callback calls
            // dismiss().
            if (autoDismiss) {
                dismiss()
            }
            applyCB()
        }
    }

    fun cancelCB(cancelCB: () -> Unit) {
        mTvCancel.setOnClickListener {
            // cancel 默认 进行dismiss
            dismiss()
            cancelCB()
        }
    }


    open fun show() {
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }

    /**
     * Calls mDialog.show() directly, so an override of the open show() does not run on this path.
     */
    fun show(cb: () -> Unit) {
        applyCB(cb)
        mDialog.show()
    }


    val mImgHeader: ImageView by lazy {
        mDialog.findViewById<View>(
            R.id.img_d_simple
        ) as ImageView
    }
    val mTvTitle: TextView by lazy {
        mDialog.findViewById<View>(
            R.id.tv_d_simple_title
        ) as TextView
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

    /**
     * The empty callback makes cancel close the dialog even if the caller sets nothing, and a
     * later cancelCB call replaces it. Init blocks run in source order, so this one must come
     * after the lazy mTvCancel declaration.
     */
    init {
        cancelCB {

        }
    }
}
