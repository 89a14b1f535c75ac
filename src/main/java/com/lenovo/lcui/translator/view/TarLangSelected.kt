package com.lenovo.lcui.translator.view

import android.view.View
import android.widget.TextView
import com.lenovo.lcui.base.view.DrawableSizedTextView
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.model.TranslateLang
import com.lenovo.lcui.translator.model.getDispName

private class TarLangSelected(private val holder: HomeView) : (View, TranslateLang) -> Unit {
    override fun invoke(anchorView: View, data: TranslateLang) {
        // The preference and mTarIdInSP stay equal, and both labels are updated before
        // postLanguageEvent so listeners see the new target.
        holder.mTarLang = data
        SPManager.putString(holder.context, "language", "tar_id", holder.mTarLang.id)
        holder.mTarIdInSP = holder.mTarLang.id
        val tvTopTarLang = holder.findViewById<TextView>(R.id.tv_v_centre_tar_lang)
        tvTopTarLang.text = holder.mTarLang.getDispName(holder.context)

        holder.findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tar_language).text =
            holder.resources.getString(R.string.trans_content_language, holder.mTarLang.getDispName(holder.context))
        holder.postLanguageEvent()
    }

}
