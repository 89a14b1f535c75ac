/*
 * Stand-in for the Lenovo ID SDK's settings reader. The settings come from the Lenovo account
 * package, which no device here has, so there are none.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;

public class LenovoSetReader {
    public static LenovoSetBean read(Context context) {
        return null;
    }
}
