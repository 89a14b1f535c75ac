/*
 * Stand-in for the Lenovo ID SDK's account store (see LenovoIDApi): the signed-in account's name.
 */
package com.lenovo.lsf.lenovoid.data;

import android.content.Context;

import com.lenovo.lsf.lenovoid.LenovoIDApi;

public class AccountStore {
    public static String[] getAccountNames(Context context) {
        String name = LenovoIDApi.getUserName(context);
        return name == null ? new String[0] : new String[]{name};
    }
}
