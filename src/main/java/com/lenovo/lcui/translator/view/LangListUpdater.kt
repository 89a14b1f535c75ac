/*
 * Reloads the language list from Cache and, once at least two languages exist, makes sure the
 * stored source and target ids match entries in it before refreshing the home view.
 */
package com.lenovo.lcui.translator.view

import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.model.TranslateLang

internal class LangListUpdater(private val homeView: HomeView) : (MutableList<TranslateLang>) -> Unit {
    override fun invoke(langs: MutableList<TranslateLang>) {
        langs.clear()
        langs.addAll(Cache.get(Cache.CacheKey.CuiLanguages) as List<TranslateLang>? ?: listOf())
        // With fewer than two languages, including a missing cache entry, the stored ids and the
        // view are left untouched.
        if (langs.size < 2) {
            return
        }
        // A blank or unknown id is replaced by the first entry of homeView.mLangList and
        // persisted; the target uses the second entry.
        if (homeView.mSrcIdInSP.isBlank() || !(langs.map { it.id }.contains(homeView.mSrcIdInSP))) {
            SPManager.putString(homeView.context, "language", "src_id", homeView.mLangList[0].id)
            homeView.mSrcIdInSP = homeView.mLangList[0].id
        }
        if (homeView.mTarIdInSP.isBlank() || !(langs.map { it.id }.contains(homeView.mTarIdInSP))) {
            SPManager.putString(homeView.context, "language", "tar_id", homeView.mLangList[1].id)
            homeView.mTarIdInSP = homeView.mLangList[1].id
        }
        homeView.initLanguage()
        homeView.enableActionBtns()
    }
}
