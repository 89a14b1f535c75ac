/*
 * Wraps LenovoIDApi account calls under one realm and caches the last service token in mToken.
 * doLogin fetches a token through a callback, stores it and hands it to the listener set with
 * setOnLoggedIn. getSt reads a token directly, and checkLoggedIn starts a login when the status is
 * not online or no token is held.
 */
package com.lenovo.lcui.base.components

import android.content.Context
import android.util.Log
import com.lenovo.lsf.lenovoid.AccountInfo
import com.lenovo.lsf.lenovoid.LOGIN_STATUS
import com.lenovo.lsf.lenovoid.LenovoIDApi
import com.lenovo.lsf.lenovoid.UkiInfo

object LenovoLoginManager {
    object Const {
        const val REALM = "YOUR_LENOVO_ID_REALM"
    }

    /**
     * An empty string means no token, and checkLoggedIn then starts a login.
     */
    var mToken: String = ""

    var mLoginCB: (String) -> Unit = {}

    fun init(ctx: Context) {
        LenovoIDApi.init(ctx, Const.REALM) {}
    }

    fun isLogin(ctx: Context): Boolean {
        val ret = LenovoIDApi.getStatus(ctx) == LOGIN_STATUS.ONLINE
        Log.e("LENOVOID", "STATUS: ${LenovoIDApi.getStatus(ctx)}")
        return  ret
    }

    fun getSt(ctx: Context): String {
        var st = LenovoIDApi.getStData(ctx, Const.REALM)
        // Values containing "USS-" are rejected.
        if (st != null) {
            if (st.contains("USS-")) {
                st = ""
            }
            mToken = st ?: ""
        }
        return st ?: ""
    }
    fun setOnLoggedIn( onLoggedIn: (String) -> Unit ) {
        mLoginCB = onLoggedIn
    }

    fun doLogin(ctx: Context) {
        LenovoIDApi.getStDataInfoEx(ctx, Const.REALM,
            { info ->
                var token = if (info.isStinfo) info.st else ""
                // When the info carries no st, an empty token is stored and passed to the
                // listener.
                mToken = token
                mLoginCB(token)
            },
            null
        )
    }

    fun doLogout(ctx: Context) {
        LenovoIDApi.setLogout(ctx)
    }

    fun setLoginOut( cb: () -> Unit ) {
        LenovoIDApi.setLogoutFinishListener {
            cb()
        }
    }

    fun showAccountPage(ctx: Context) {
        LenovoIDApi.showAccountPage(ctx, Const.REALM) {  }
    }

    fun getAccountInfo(ctx: Context): String {
        return LenovoIDApi.getUserName(ctx) ?: ""
    }

    fun getAccInfo(ctx: Context, st: String): AccountInfo {
        return LenovoIDApi.getUserId(ctx, st, Const.REALM)
    }
    fun getUserInfo(ctx: Context, cb: (UkiInfo) -> Unit) {
        LenovoIDApi.getUkiInfo(ctx, { cb(it) }, Const.REALM)
    }

    fun checkLoggedIn(ctx: Context): Boolean {

        if ( !isLogin(ctx) || mToken == "") {
            doLogin(ctx)
        }
        // The status is read again right away, and the token from doLogin arrives only through its
        // callback.
        return isLogin(ctx)
    }
}
