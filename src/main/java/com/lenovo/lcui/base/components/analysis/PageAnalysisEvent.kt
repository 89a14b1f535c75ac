/*
 * Field marker annotation, kept at runtime so reflection can read it.
 */
package com.lenovo.lcui.base.components.analysis

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PageAnalysisEvent
