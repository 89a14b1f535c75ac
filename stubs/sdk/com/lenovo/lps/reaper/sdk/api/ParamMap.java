/*
 * Stand-in for the analytics SDK's event parameters (see AnalyticsTracker).
 */
package com.lenovo.lps.reaper.sdk.api;

import java.util.Map;
import java.util.TreeMap;

public class ParamMap {
    private final Map<String, String> extras = new TreeMap<>();

    public void putExtras(Map<String, String> params) {
        extras.putAll(params);
    }

    @Override
    public String toString() {
        return extras.toString();
    }
}
