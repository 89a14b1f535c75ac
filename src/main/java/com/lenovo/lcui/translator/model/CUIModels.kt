/*
 * Turns a TranslateLang into a localized display name by matching its id against a fixed set of
 * language codes and loading the matching string resource. Ids outside that set fall back to the
 * language's own nativeName. A second function exposes the same lookup to Java callers as
 * dispNameOf.
 */
package com.lenovo.lcui.translator.model

import android.content.Context
import com.lenovo.lcui.translator.R

fun TranslateLang.getDispName(ctx: Context): String {
    // Matching is exact and case-sensitive: an id of "zh-CN" or "English" matches no branch and
    // returns nativeName.
    return when(id) {
        "chinese" -> ctx.resources.getString(R.string.language_cn)
        "english" -> ctx.resources.getString(R.string.language_en)
        "fr-FR" -> ctx.resources.getString(R.string.language_fr)
        "de-DE" -> ctx.resources.getString(R.string.language_de)
        "ru-RU" -> ctx.resources.getString(R.string.language_ru)
        "ja-JP" -> ctx.resources.getString(R.string.language_ja)
        "ar-EG" -> ctx.resources.getString(R.string.language_ar)
        "es-ES" -> ctx.resources.getString(R.string.language_sp)
        "it-IT" -> ctx.resources.getString(R.string.language_it)
        "hi-IN" -> ctx.resources.getString(R.string.language_hi)
        "pt-PT" -> ctx.resources.getString(R.string.language_pt)
        else -> nativeName
    }
}

@JvmName("dispNameOf")
fun getDispName(lang: TranslateLang, ctx: Context) = lang.getDispName(ctx)
