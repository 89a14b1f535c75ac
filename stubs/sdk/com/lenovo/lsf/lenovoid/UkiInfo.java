/*
 * Stand-in for the Lenovo ID SDK's profile (see LenovoIDApi): alias, avatar and an error code.
 */
package com.lenovo.lsf.lenovoid;

import android.graphics.Bitmap;

public class UkiInfo {
    private final String alias;
    private final Bitmap avatar;
    private final String errorcode;

    public UkiInfo(String alias, Bitmap avatar, String errorcode) {
        this.alias = alias;
        this.avatar = avatar;
        this.errorcode = errorcode;
    }

    public String getAlias() {
        return alias;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public String getErrorcode() {
        return errorcode;
    }
}
