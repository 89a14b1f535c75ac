/*
 * Stand-in for the Lenovo ID SDK's log helper: writes to logcat.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.util.Log;

public class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
