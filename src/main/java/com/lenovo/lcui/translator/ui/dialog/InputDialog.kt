/*
 * Wraps a framework Dialog built from one input layout and exposes setters for its header image,
 * prompt text, button labels and button callbacks. The dialog cannot be dismissed by back or
 * outside touch. Views are looked up lazily from the dialog created in init. The keyboard's editor
 * action is routed to a click on the apply button, so the enter key runs whichever listener
 * applyCB, applyCBNoDissmiss or show(cb) installed last.
 */
package com.lenovo.lcui.translator.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.translator.R

open class InputDialog(ctx: Context) {
    private lateinit var mDialog: Dialog
    val mImgHeader: ImageView by lazy {
        mDialog.findViewById(R.id.img_d_input)
    }
    val mTvContent: TextView by lazy {
        mDialog.findViewById(R.id.tv_d_input_content)
    }
    val mTvApply: TextView by lazy {
        mDialog.findViewById(R.id.tv_d_input_action_apply)
    }
    val mTvCancel: TextView by lazy {
        mDialog.findViewById(R.id.tv_d_input_action_cancel)
    }
    val mEt: TextView by lazy {
        mDialog.findViewById(R.id.et_input)
    }
    init {
        mDialog = Dialog(ctx, R.style.simple_dialog)
        val dialog = mDialog
        dialog.setContentView(R.layout.d_input)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Returning true consumes every editor action, whatever its type. If no apply listener has
        // been set yet, callOnClick does nothing.
        dialog.findViewById<EditText>(R.id.et_input).setOnEditorActionListener { _, action, event ->
            ZInfoRecorder.e("editor action", "action: $action, event: $event")
            dialog.findViewById<TextView>(R.id.tv_d_input_action_apply).callOnClick()
            true
        }
    }

    fun getETText():String {
        return mEt.text.toString()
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

    fun header(imgUrl: String, circle: Boolean = true) {

    }

    fun applyStrId(textId: Int) {
        mTvApply.setText(textId)
    }

    fun cancelStrId(textId: Int) {
        mTvCancel.setText(textId)
    }

    /**
     * Dismisses before invoking, so the callback runs with the dialog already closed. It replaces
     * any listener set earlier by applyCBNoDissmiss or show(cb).
     */
    fun applyCB(applyCB: () -> Unit) {
        mTvApply.setOnClickListener {
            dismiss()
            applyCB.invoke()
        }
    }

    /**
     * Leaves the dialog open, so the callback must call dismiss itself when it is done.
     */
    fun applyCBNoDissmiss(applyCB: () -> Unit) {
        mTvApply.setOnClickListener {
            applyCB.invoke()
        }
    }

    fun cancelCB(cancelCB: () -> Unit) {
        mTvCancel.setOnClickListener {
            dismiss()
            cancelCB.invoke()
        }
    }

    fun show() {
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }

    /**
     * Clears the field and installs cb as an auto-dismissing apply listener before showing, so
     * each call starts with empty input.
     */
    fun show(cb: () -> Unit) {
        mEt.text = ""
        applyCB(cb)
        show()
    }

    fun clearET () {
        mEt.text = ""
    }
}
