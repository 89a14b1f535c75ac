/*
 * Wraps a mutable list, so every holder of the instance sees the same edits.
 */
package com.lenovo.lcui.translator.model

data class TranslateLanguageList(
    val languages: MutableList<TranslateLanguage>
)
