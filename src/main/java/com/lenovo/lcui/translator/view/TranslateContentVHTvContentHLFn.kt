/*
 * Returns the holder's R.id.tv_i_content_hl view cast to TextView; any other view type fails the
 * cast.
 */
package com.lenovo.lcui.translator.view

import android.widget.TextView
import com.lenovo.lcui.translator.R

private class TranslateContentVHTvContentHLFn(private val holder: HomeView.TranslateContentVH) : () -> TextView {

    override fun invoke() = holder.view(R.id.tv_i_content_hl) as TextView

}
