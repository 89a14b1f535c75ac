/*
 * Passes the view's language pair from getLangPair to LCuiTranslate.setTranslateLanguages.
 */
package com.lenovo.lcui.translator.view

import lenovo.lip.LCuiTranslate

private object TranslateLanguagesSetter : (HomeView) -> Unit {
    override fun invoke(view: HomeView) {
        LCuiTranslate.setTranslateLanguages(view.getLangPair())
    }

}
