package com.lenovo.lcui.base.components

/**
 * Whether the app holds the record-audio permission, as last checked.
 */
object AppPermissions {
    @JvmField
    var recPermission = false

    fun hasRecPermission() = recPermission

    fun setRecPermission(granted: Boolean) {
        recPermission = granted
    }
}
