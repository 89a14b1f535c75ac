/*
 * Language record whose id getDispName resolves, falling back to nativeName.
 */
package com.lenovo.lcui.translator.model

data class TranslateLang(
    val id: String,
    val name: String,
    val nativeName: String
)
