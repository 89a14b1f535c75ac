/*
 * Sends analytics to the AnalyticsTracker singleton. init initializes it, and the activity hooks
 * track resume and pause. event forwards the category, action and params, then logs them through
 * ZInfoRecorder. enable turns reporting on or off.
 */
package com.lenovo.lcui.base.components.analysis

import android.content.Context
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.toJson
import com.lenovo.lps.reaper.sdk.AnalyticsTracker
import com.lenovo.lps.reaper.sdk.api.ParamMap

internal object LUDPAnalysisImpl : IAnalysis {

    private val KEY_CATEGORY = "PRC"
    /**
     * Fetched once, when the object is first accessed, so every call shares this tracker.
     */
    private val mAnalyticsTracker = AnalyticsTracker.getInstance()

    override fun init(ctx: Context) {
        mAnalyticsTracker.initialize(ctx)
    }

    override fun activityResume(ctx: Context) {
        mAnalyticsTracker.trackResume(ctx)
    }

    override fun activityPause(ctx: Context) {
        mAnalyticsTracker.trackPause(ctx)
    }

    override fun event(ctx: Context, category: String, action: String, params: Map<String, String>) {
        val map = ParamMap()
        // Puts the string params into the tracker's ParamMap; the same map is logged below as
        // JSON.
        map.putExtras(params)
        mAnalyticsTracker.trackEvent(category, action, map)
        ZInfoRecorder.e("LUDP ANA", "C:" + category
                + ", E:" + action
                + ", P:" + map.toJson()
        )
    }


    /*
     * 模拟 log 开关的设置
     */
    override fun enable(enable: Boolean) {
        if (enable) mAnalyticsTracker.enableReport()
        else mAnalyticsTracker.disableReport()
    }

}
