/*
 * Pairs a localized label with the id, such as "english", that StaticDatas stores.
 */
package com.lenovo.lcui.translator.model

data class TranslateLanguage(
    val showName: String,
    val sdkName: String
)
