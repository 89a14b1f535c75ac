/*
 * Stand-in for the Lenovo ID SDK's LenovoIDApi (sign-in), which cannot be had here. It signs in one
 * stand-in account at once, with no UI, keeps it signed in across launches (SharedPreferences),
 * and hands out tickets of the form "ST-<userId>", which the CUI server stand-in accepts.
 */
package com.lenovo.lsf.lenovoid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LenovoIDApi {
    /** The account that a sign-in signs in. */
    public static String sAccountName = "13812345678";
    public static String sAccountAlias = "";
    public static String sUserId = "10001";

    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static LogoutFinishListener sLogoutListener = null;

    public interface InitCallback {
        void onInitFinished(boolean success);
    }

    public interface OnAuthenListener {
        void onFinished(StInfo info);
    }

    public interface LogoutFinishListener {
        void onLogoutFinish();
    }

    public interface OnAccountPageListener {
        void onFinished(boolean success);
    }

    public interface OnUkiInfoListener {
        void onFinished(UkiInfo info);
    }

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences("lenovoid_standin", Context.MODE_PRIVATE);
    }

    public static void init(Context ctx, String realm, InitCallback cb) {
        cb.onInitFinished(true);
    }

    public static LOGIN_STATUS getStatus(Context ctx) {
        return sp(ctx).contains("userId") ? LOGIN_STATUS.ONLINE : LOGIN_STATUS.OFFLINE;
    }

    /** The signed-in account's ticket, or null when signed out. */
    public static String getStData(Context ctx, String realm) {
        String userId = sp(ctx).getString("userId", null);
        return userId == null ? null : "ST-" + userId;
    }

    /** The login: signs in the stand-in account and answers with its ticket on the main thread. */
    public static void getStDataInfoEx(Context ctx, String realm, OnAuthenListener listener, Bundle extras) {
        sp(ctx).edit().putString("userId", sUserId).putString("userName", sAccountName)
                .putString("alias", sAccountAlias).commit();
        final StInfo info = new StInfo(true, getStData(ctx, realm));
        sMain.post(() -> listener.onFinished(info));
    }

    public static void setLogout(Context ctx) {
        sp(ctx).edit().clear().commit();
        if (sLogoutListener != null) {
            sMain.post(sLogoutListener::onLogoutFinish);
        }
    }

    public static void setLogoutFinishListener(LogoutFinishListener listener) {
        sLogoutListener = listener;
    }

    /** The account page; the user signs out there. */
    public static void showAccountPage(Context ctx, String realm, OnAccountPageListener listener) {
        setLogout(ctx);
        listener.onFinished(true);
    }

    public static String getUserName(Context ctx) {
        return sp(ctx).getString("userName", null);
    }

    public static AccountInfo getUserId(Context ctx, String st, String realm) {
        String userId = sp(ctx).getString("userId", "");
        return new AccountInfo(st != null && st.equals("ST-" + userId) ? userId : "");
    }

    /** The account's profile, on the main thread; errorcode is set when signed out. */
    public static void getUkiInfo(Context ctx, OnUkiInfoListener listener, String realm) {
        SharedPreferences sp = sp(ctx);
        final UkiInfo info = sp.contains("userId")
                ? new UkiInfo(sp.getString("alias", ""), null, null)
                : new UkiInfo("", null, "USS-C1000");
        sMain.post(() -> listener.onFinished(info));
    }
}
