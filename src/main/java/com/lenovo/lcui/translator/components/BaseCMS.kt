/*
 * Holds a message, a status string and a typed payload together.
 */
package com.lenovo.lcui.translator.components

data class BaseCMS<T>(
    val msg: String,
    val status: String,
    val res: T
)
