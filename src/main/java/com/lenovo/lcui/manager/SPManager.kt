/*
 * Each helper opens the private preference file by name and reads or writes one key. Writes use
 * apply, so they return before the data reaches disk.
 */
package com.lenovo.lcui.manager

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences by file name. JSON values are stored as strings.
 */
object SPManager {

    fun getSP(ctx: Context, name: String): SharedPreferences =
        ctx.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getSpBoolean(ctx: Context, name: String, key: String, def: Boolean = false) =
        getSP(ctx, name).getBoolean(key, def)

    fun getSpString(ctx: Context, name: String, key: String, def: String = "") =
        getSP(ctx, name).getString(key, def) ?: def

    fun putBoolean(ctx: Context, name: String, key: String, value: Boolean) =
        getSP(ctx, name).edit().putBoolean(key, value).apply()

    fun putString(ctx: Context, name: String, key: String, value: String) =
        getSP(ctx, name).edit().putString(key, value).apply()

    fun putJson(ctx: Context, name: String, key: String, json: String) = putString(ctx, name, key, json)

    /**
     * Unlike getSpString, a missing key gives null, so callers can tell an absent value from a
     * stored one.
     */
    fun getJsonOrNull(ctx: Context, name: String, key: String): String? =
        getSP(ctx, name).getString(key, null)

    fun removeKey(ctx: Context, name: String, key: String) =
        getSP(ctx, name).edit().remove(key).apply()
}
