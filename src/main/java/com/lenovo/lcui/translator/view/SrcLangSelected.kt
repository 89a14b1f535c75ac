package com.lenovo.lcui.translator.view

import android.view.View
import android.widget.TextView
import com.lenovo.lcui.base.view.DrawableSizedTextView
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.model.TranslateLang
import com.lenovo.lcui.translator.model.getDispName

private class SrcLangSelected(private val holder: HomeView) : (View, TranslateLang) -> Unit {

    override fun invoke(anchorView: View, data: TranslateLang) {
        // The preference and mSrcIdInSP stay equal, and both labels are updated before
        // postLanguageEvent so listeners see the new source.
        holder.mSrcLang = data
        SPManager.putString(holder.context, "language", "src_id", holder.mSrcLang.id)
        holder.mSrcIdInSP = holder.mSrcLang.id
        val tvTopLeftLang = holder.findViewById<TextView>(R.id.tv_v_centre_src_lang)
        tvTopLeftLang.text = holder.mSrcLang.getDispName(holder.context)

        holder.findViewById<DrawableSizedTextView>(R.id.tv_v_centre_src_language).text =
            holder.resources.getString(R.string.trans_content_language, holder.mSrcLang.getDispName(holder.context))
        holder.postLanguageEvent()
    }

}
