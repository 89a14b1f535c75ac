/*
 * Fields of one saved message, written to and read from JSON by FileListManager and marked
 * Serializable.
 */
package com.lenovo.lcui.translator.storage

import java.io.Serializable

data class MessageInfo(
        val srcAbs: StringBuilder,
        val tagAbs:StringBuilder,
        val contentPath:String,
        val wavPath:String,
        val createTime: Long,
        val timeLong:Long,
): Serializable
