/*
 * Shared singleton list of selectable languages, filled by load from the Context's resources. Call
 * load before reading _LANGUAGE_DATA, which otherwise stays empty.
 */
package com.lenovo.lcui.translator.model

import android.content.Context
import com.lenovo.lcui.translator.R

object StaticDatas {
    val _LANGUAGE_DATA = mutableListOf<TranslateLanguage>()
    val _LANGUAGE_CN = "chinese"
    val _LANGUAGE_EN = "english"


    fun load(ctx: Context) {
        val res = ctx.resources
        // Clearing first means a second call leaves two entries, not four.
        _LANGUAGE_DATA.clear()
        _LANGUAGE_DATA.add(TranslateLanguage(res.getString(R.string.language_en),_LANGUAGE_EN))
        _LANGUAGE_DATA.add(TranslateLanguage(res.getString(R.string.language_cn),_LANGUAGE_CN))
    }

}
