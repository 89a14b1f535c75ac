/*
 * Analytics contract: init and the activity hooks default to no-ops, while event and enable must
 * be implemented.
 */
package com.lenovo.lcui.base.components.analysis

import android.content.Context

/*
 * desc   : 集合大数据的分析管理
 */
interface IAnalysis {

    /**
     * 真正初始化
     */
    fun init(ctx: Context) {}

    /**
     * Activity 的关联接口，需要手动进行调用该方法.
     */
    fun activityResume(ctx: Context) {}

    fun activityPause(ctx: Context) {}

    /**
     * Makes Java callers handle IllegalAccessException.
     */
    @Throws(IllegalAccessException::class)
    fun event(ctx: Context, category: String, eventAction: String, params: Map<String, String>)

    /**
     * 模拟 log 开关的设置
     */
    fun enable(enable: Boolean)

}
