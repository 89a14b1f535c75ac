/*
 * Stand-in for the analytics SDK's tracker, which cannot be had here. It reports each event to
 * logcat (tag "AnalyticsTracker") while reporting is enabled, and drops it otherwise.
 */
package com.lenovo.lps.reaper.sdk;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.api.ParamMap;

public class AnalyticsTracker {
    private static final AnalyticsTracker sTracker = new AnalyticsTracker();
    private boolean mEnabled = true;

    public static AnalyticsTracker getInstance() {
        return sTracker;
    }

    public void initialize(Context ctx) {
    }

    public void trackResume(Context ctx) {
        report("resume", ctx.getClass().getSimpleName(), null);
    }

    public void trackPause(Context ctx) {
        report("pause", ctx.getClass().getSimpleName(), null);
    }

    public void trackEvent(String category, String action, ParamMap params) {
        report(category, action, params);
    }

    public void enableReport() {
        mEnabled = true;
    }

    public void disableReport() {
        mEnabled = false;
    }

    private void report(String category, String action, ParamMap params) {
        if (mEnabled) {
            Log.i("AnalyticsTracker", category + "/" + action + (params == null ? "" : " " + params));
        }
    }
}
