/*
 * Writes text to .txt files, optionally timestamped, and formats the current time or a given
 * millisecond timestamp into several date patterns. Each call builds a new SimpleDateFormat in the
 * default locale and time zone.
 */
package com.lenovo.lcui.translator.storage

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

fun String.storage(
     fileName:String,
    content:String,
     withTs:Boolean=true):String{

    // With withTs the name is fileName, "-", a yyyyMMdd-HHmmss stamp and ".txt". Without it the
    // hyphen stays, giving fileName-.txt.
    val file = File("${fileName}-${if(withTs) getTimeYMD_HMS() else ""}.txt")
    if(!file.parentFile.exists())
        file.parentFile.mkdirs()

    // Text is appended, so two calls in the same second with the same name write into one file.
    file.appendText(content)

    return file.absolutePath
}

fun getTimeYMD_HMS(): String { // 获取yyyyMMdd-HHmmss格式的当前时间
    val format= "yyyyMMdd-HHmmss"
    val formatter = SimpleDateFormat(format)
    return formatter.format(Date())
}

fun getTimeBeautyYMDhms(): String { // 获取yyyy-MM-dd_HH:mm:ss格式的当前时间
    val format= "yyyy-MM-dd_HH:mm:ss"
    val formatter = SimpleDateFormat(format)
    return formatter.format(Date())
}
@JvmName("timeListYMDhms") fun Long.getTimeListYMDhms() = getTimeListYMDhms(this)
fun getTimeListYMDhms(ts:Long):String{
    val format= "yyyy.MM.dd HH:mm"
    val formatter = SimpleDateFormat(format)

    return formatter.format(Date(ts))
}
@JvmName("timeHeaderYMDhms") fun Long.getTimeHeaderYMDhms() = getTimeHeaderYMDhms(this)
fun getTimeHeaderYMDhms(ts:Long):String{
    val format= "yyyy年MM月"
    val formatter = SimpleDateFormat(format)

    return formatter.format(Date(ts))
}
fun getTimeHeaderYMD(ts:Long):String{
    val format= "yyyy.MM.dd"
    val formatter = SimpleDateFormat(format)

    return formatter.format(Date(ts))
}
