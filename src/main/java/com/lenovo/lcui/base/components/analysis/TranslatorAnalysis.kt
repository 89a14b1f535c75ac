/*
 * Sends translator usage figures as analytics events under the category Deprecated. Each method
 * builds one string map and sends it twice, once under a short code such as TL101 and once under a
 * readable name.
 */
package com.lenovo.lcui.base.components.analysis

import android.content.Context

object TranslatorAnalysis {
    fun translating(ctx: Context,
                    srcLang: String,
                    tarLang: String,
                    norDur: Int, invDur: Int, chgCnt: Int,
                    micDur: Int = (norDur + invDur),
                    innerDur: Int = 0) {
        // Integers are stored as decimal strings because the params map is String to String.
        val map = mutableMapOf(
                "language1" to srcLang,
                "language2" to tarLang,
                "duration1" to norDur.toString(),
                "duration2" to invDur.toString(),
                "count" to chgCnt.toString(),
                "duration3" to micDur.toString(),
                "duration4" to innerDur.toString()
        )
        Analysis.event(ctx, "Deprecated", "TL101", map)
        Analysis.event(ctx, "Deprecated", "Translation Duration", map)
    }

    fun recordPlayCount(ctx: Context, count: Int) {
        val map = mutableMapOf(
                "count" to count.toString()
        )
        Analysis.event(ctx, "Deprecated", "TL102", map)
        Analysis.event(ctx, "Deprecated", "Rec play count", map)
    }

    fun floatView(ctx: Context, durSec: Int) {
        val map = mutableMapOf(
                "duration" to durSec.toString()
        )
        Analysis.event(ctx, "Deprecated", "TL103", map)
        Analysis.event(ctx, "Deprecated", "FloatView Duration", map)
    }
}
