package com.lenovo.lcui.base.components.analysis

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 值分析的数据上报类
 * 例如：补量，上报当前补量的值，上报的字段是 ID + 值
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class KValueAnalysisEvent
