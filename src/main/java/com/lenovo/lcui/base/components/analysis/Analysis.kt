package com.lenovo.lcui.base.components.analysis

/*
 * desc   : 集合大数据的分析管理
 */
object Analysis : IAnalysis by LUDPAnalysisImpl
