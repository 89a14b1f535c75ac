package com.lenovo.lcui.base.components.analysis

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 次数时长分析的数据上报类
 * 上报的字段是 ID + 次数
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class CountAnalysisEvent
