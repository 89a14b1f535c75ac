/*
 * Declares a marker annotation that is kept in source only.
 */
package com.lenovo.lcui.manager

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class LocalStorageType
