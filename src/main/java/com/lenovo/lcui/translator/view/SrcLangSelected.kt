/*
 * Applies a chosen source language: it stores it in homeView.mSrcLang, persists its id under
 * language/src_id and mirrors that id in mSrcIdInSP. Then it updates both source-language labels
 * and finally calls postLanguageEvent.
 */
package com.lenovo.lcui.translator.view

import android.view.View
import android.widget.TextView
import com.lenovo.lcui.base.view.DrawableSizedTextView
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.model.TranslateLang
import com.lenovo.lcui.translator.model.getDispName

private class SrcLangSelected(private val homeView: HomeView) : (View, TranslateLang) -> Unit {

    override fun invoke(anchorView: View, data: TranslateLang) {
        homeView.mSrcLang = data
        SPManager.putString(homeView.context, "language", "src_id", homeView.mSrcLang.id)
        // Keeping mSrcIdInSP equal to the stored id means later checks, such as LangListUpdater's,
        // compare against the current choice.
        homeView.mSrcIdInSP = homeView.mSrcLang.id
        val tvTopLeftLang = homeView.findViewById<TextView>(R.id.tv_v_centre_src_lang)
        tvTopLeftLang.text = homeView.mSrcLang.getDispName(homeView.context)

        homeView.findViewById<DrawableSizedTextView>(R.id.tv_v_centre_src_language).text =
            homeView.resources.getString(R.string.trans_content_language, homeView.mSrcLang.getDispName(homeView.context))
        homeView.postLanguageEvent()
    }

}
