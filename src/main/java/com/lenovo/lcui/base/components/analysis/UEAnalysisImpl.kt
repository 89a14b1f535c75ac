/*
 * Implements IAnalysis by writing selected events to a content provider. event logs every call,
 * then acts only on names accepted by isUExpEventKey. It builds ContentValues holding the name
 * under Event plus only the params accepted by isUExpParamKey, and inserts them at mUExpUri.
 */
package com.lenovo.lcui.base.components.analysis

import android.content.ContentValues
import android.content.Context
import android.net.Uri

import com.google.gson.Gson
import com.lenovo.lcui.base.components.ZInfoRecorder

/**
 * 使用UExperience作为数据收集项目
 **/

object UEAnalysisImpl : IAnalysis {

    private val mUExpEvent = "Event"
    private val mUExpUri = Uri.parse("content://com.lenovo.ue.device.provider/app")

    override fun enable(enable: Boolean) {
    }

    @Throws(IllegalAccessException::class)
    override fun event(ctx: Context, eventAction: String, eventName: String, params: Map<String, String>) {
        ZInfoRecorder.e("event", "event:$eventName/ params:${Gson().toJson(params)}")

        if(isUExpEventKey(eventName)) {
            val values = ContentValues()
            values.put(mUExpEvent, eventName)
            params.forEach {
                if (isUExpParamKey(it.key)) {
                    values.put(it.key, it.value)
                }
            }
            try {
                ZInfoRecorder.e("eventInsert", "event:$eventName/ params:${Gson().toJson(params)}")
                // Argument and permission failures from the insert are printed, not rethrown;
                // other exceptions propagate to the caller.
                ctx.contentResolver.insert(mUExpUri, values)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
    }
}
