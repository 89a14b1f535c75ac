/*
 * Shows an animated loading image in a dialog that back presses and outside touches cannot close,
 * so callers must dismiss it themselves.
 */
package com.lenovo.lcui.translator.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.lenovo.lcui.base.loadGif
import com.lenovo.lcui.translator.R

class LoadingDialog(ctx: Context): Dialog(ctx, R.style.loading_dialog) {

    /**
     * 对话框加载后调用
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = this;
        dialog.setContentView(R.layout.d_loading)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * 对话框显示后调用
     */
    override fun show() {
        super.show()
        // Runs after super.show, which creates the dialog on first display, so the content view
        // and image already exist when the animation loads.
        loadGif(findViewById<ImageView>(R.id.img_loading_src), R.drawable.loading)
    }

}
