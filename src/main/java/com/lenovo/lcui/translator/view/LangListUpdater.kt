package com.lenovo.lcui.translator.view

import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.model.TranslateLang

internal class LangListUpdater(private val holder: HomeView) : (MutableList<TranslateLang>) -> Unit {
    override fun invoke(langs: MutableList<TranslateLang>) {
        langs.clear()
        // A missing cache entry gives an empty list.
        langs.addAll(Cache.get(Cache.CacheKey.CuiLanguages) as List<TranslateLang>? ?: listOf())
        // With fewer than two languages, no defaults are saved, the language is not set up and the
        // action buttons stay disabled.
        if (langs.size < 2) {
            return
        }
        if (holder.mSrcIdInSP.isBlank() || !(langs.map { it.id }.contains(holder.mSrcIdInSP))) {
            SPManager.putString(holder.context, "language", "src_id", holder.mLangList[0].id)
            holder.mSrcIdInSP = holder.mLangList[0].id
        }
        if (holder.mTarIdInSP.isBlank() || !(langs.map { it.id }.contains(holder.mTarIdInSP))) {
            SPManager.putString(holder.context, "language", "tar_id", holder.mLangList[1].id)
            holder.mTarIdInSP = holder.mLangList[1].id
        }
        // Runs after the saved ids are settled.
        holder.initLanguage()
        holder.enableActionBtns()
    }
}
