package com.lenovo.lcui.base.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The current time as yyyyMMddHHmmss, used in record file names. */
fun getTimeYMMDDHHmmss(): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())

/** The Lenovo Tab P11 Pro, whose device-audio capture is explained before it is asked for. */
fun isLenovoP11Pro() = Build.MODEL.contains("TB-J706")

/** The device's language and region, e.g. "zh-CN". */
val languageRegion: String
    get() = Locale.getDefault().let { "${it.language}-${it.country}" }

fun checkFloatViewPermission(ctx: Context) = Settings.canDrawOverlays(ctx)

/** Opens the system's overlay-permission screen; the answer comes back under reqCode. */
fun gotoFloatViewPermission(activity: Activity, reqCode: Int) {
    activity.startActivityForResult(
        Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}")),
        reqCode
    )
}

/** Shows the home screen, leaving the app in the background. */
fun toSystemHome(ctx: Context) {
    ctx.startActivity(
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}

fun Any.toJson(): String = Gson().toJson(this)

/** Replaces the list's content with items. */
fun <T> MutableList<T>.addNew(items: Collection<T>) {
    clear()
    addAll(items)
}
