/*
 * Field marker annotation whose runtime retention lets reflection find it.
 */
package com.lenovo.lcui.base.components.analysis

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class UExpAnalysisEventKey
