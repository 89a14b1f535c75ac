/*
 * Applies a chosen target language: it stores it in homeView.mTarLang, persists its id under
 * language/tar_id and mirrors that id in mTarIdInSP. Then it updates both target-language labels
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

private class TarLangSelected(private val homeView: HomeView) : (View, TranslateLang) -> Unit {
    override fun invoke(anchorView: View, data: TranslateLang) {
        homeView.mTarLang = data
        SPManager.putString(homeView.context, "language", "tar_id", homeView.mTarLang.id)
        // Keeping mTarIdInSP equal to the stored id means later checks, such as LangListUpdater's,
        // compare against the current choice.
        homeView.mTarIdInSP = homeView.mTarLang.id
        val tvTopTarLang = homeView.findViewById<TextView>(R.id.tv_v_centre_tar_lang)
        tvTopTarLang.text = homeView.mTarLang.getDispName(homeView.context)

        homeView.findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tar_language).text =
            homeView.resources.getString(R.string.trans_content_language, homeView.mTarLang.getDispName(homeView.context))
        homeView.postLanguageEvent()
    }

}
