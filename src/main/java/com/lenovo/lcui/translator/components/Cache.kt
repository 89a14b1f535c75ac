/*
 * Keeps per-process values in an in-memory map keyed by an enum, and keeps the language list JSON
 * in the "application" preferences through SPManager.
 */
package com.lenovo.lcui.translator.components

import android.content.Context
import com.lenovo.lcui.manager.SPManager

object Cache {
    var gStartTransTS: Long = 0

    private val mCacheMap = mutableMapOf<CacheKey, Any?>()

    enum class CacheKey {
        CuiToken,
        CuiLanguages
    }

    /**
     * Returns null when the key is absent or holds null; the cast to T is unchecked, so a wrong T
     * fails only where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: CacheKey) = mCacheMap[key] as? T?

    fun <T> put(key: CacheKey, data: T) {
        mCacheMap[key] = data
    }

    fun getLocalLangList(context: Context): String? {
        val langs = SPManager.getJsonOrNull(context, "application", "lang_list")
        return langs
    }

    fun storeLangList(context: Context, json: String) {
        // Empty JSON is skipped, so any stored list stays.
        if(json.isNotEmpty()){
            SPManager.putJson(context, "application", "lang_list", json)
        }
    }
}
