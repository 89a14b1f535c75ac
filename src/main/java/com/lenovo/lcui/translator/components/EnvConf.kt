/*
 * Reads and writes the region and server choices in the "settings" preferences. Region falls back
 * to the device locale's country, and server falls back to a fixed name.
 */
package com.lenovo.lcui.translator.components

import android.content.Context
import com.lenovo.lcui.manager.SPManager
import java.util.Locale

object EnvConf {

    private const val DEF_LR_AMEDEV = "AMEDEV"
    private const val DEF_LR_AME = "AME"
    private const val DEF_LR = DEF_LR_AME
    private const val DEF_LR_EUR = "EUR"
    private const val DEF_LR_PRC = "PRC"

    fun getLocaleBySP(ctx: Context): String {
        val sp = SPManager.getSP(ctx, "settings")
        // If REGION is missing, the default locale's country code is returned.
        return sp.getString("REGION", Locale.getDefault().country) ?: "US"
    }

    private fun getDefaultServer(ctx: Context) = "Chinese"

    fun getServerBySP(ctx: Context): String {
        val sp = SPManager.getSP(ctx, "settings")
        // If SERVER is missing, the non-null default name is returned.
        return sp.getString("SERVER", getDefaultServer(ctx))!!
    }

    fun setLocaleBySP(ctx: Context, locale: Locale) {
        val sp = SPManager.getSP(ctx, "settings")
        // Only the country part of the locale is stored, so language and variant are dropped.
        sp.edit().putString("REGION", locale.country).apply()
    }

    fun setServerToSP(ctx: Context) {
        val sp = SPManager.getSP(ctx, "settings")
        // Always writes the default name, overwriting any earlier SERVER value.
        sp.edit().putString("SERVER", getDefaultServer(ctx)).apply()
    }

    fun isRow(): Boolean {
        return false
    }
}
