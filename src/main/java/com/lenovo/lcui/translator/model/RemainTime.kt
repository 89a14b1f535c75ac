/*
 * Value record with id, name and nativeName strings, compared by all three fields.
 */
package com.lenovo.lcui.translator.model

data class RemainTime(
    val id: String,
    val name: String,
    val nativeName: String
)
