package com.lenovo.lcui.base.components.analysis

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * LUDP 中使用 Category Key 和 action key 来区分类型
 * 如果有此 KEY 默认取 KEY 的值，否则默认用名字
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class LUDPAnalysisEventKey
