/*
 * Builds the translator's account settings panel. It shows the login name and avatar and the
 * remaining translation time, and it holds the coupon and purchase entries, record clearing, the
 * legal pages and the usage-analysis switch. The layout is inflated at construction, but click
 * handlers and login and logout callbacks are wired only in onAttachedToWindow. On login, user
 * info is fetched, the CUI token is synced and cached, remaining time is refreshed, and then name
 * and avatar are filled. On logout the cached token and stored auth are cleared and the time label
 * is reset to zero.
 */
package com.lenovo.lcui.translator.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.lenovo.lcui.base.components.AuthStorage
import com.lenovo.lcui.base.components.LenovoLoginManager
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.analysis.Analysis
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.base.view.CircleImageView
import com.lenovo.lcui.base.view.invoke
import com.lenovo.lcui.base.view.loadLayoutRes
import com.lenovo.lcui.base.view.loadViewByLayoutRes
import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.lehome.bg
import com.lenovo.lcui.lehome.ui
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.Constants
import com.lenovo.lcui.translator.components.EventManager
import com.lenovo.lcui.translator.components.NetApiRequester
import com.lenovo.lcui.translator.components.StoreProcessor
import com.lenovo.lcui.translator.ui.DryMainActivity
import com.lenovo.lcui.translator.ui.TransActivity
import com.lenovo.lcui.translator.ui.dialog.AudioSrcSelectDialog
import com.lenovo.lcui.translator.ui.dialog.CouponDialog
import com.lenovo.lcui.translator.ui.dialog.SimpleDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import lenovo.lip.LCuiTranslate

/**
 * The host must be a TransActivity, and coroutine scope is delegated to MainScope, so the bg and
 * ui blocks started on this view share one scope.
 */
class AccountSetView(val ctx: TransActivity, attrs: AttributeSet? = null) :
    FrameLayout(ctx, attrs), CoroutineScope by MainScope() {

    private val _TAG = "AccountSV"
    val mDataSrc: MutableList<String> = ArrayList()
    val mDataTar: MutableList<String> = ArrayList()

    /**
     * Built lazily on first access; both rows of the popup open the Lenovo account page.
     */
    private val loginpopUp: PopupWindow by lazy {
        PopupWindow(
            loadViewByLayoutRes(this, R.layout.popup_account_more),
            ctx.resources.getDimensionPixelSize(R.dimen.g17h),
            ctx.resources.getDimensionPixelSize(R.dimen.g15)
        ).apply {
            isOutsideTouchable = true
            contentView.findViewById<View>(R.id.tv_loginout).setOnClickListener {
                LenovoLoginManager.showAccountPage(context)
            }
            contentView.findViewById<View>(R.id.tv_switchaccount).setOnClickListener {
                LenovoLoginManager.showAccountPage(context)
            }
        }
    }

    /**
     * Runs before the mAudioSrcDialog initializer below, because Kotlin runs property initializers
     * and init blocks in declaration order.
     */
    init {
        loadLayoutRes(this, R.layout.account_content)
    }

    private val mAudioSrcDialog = AudioSrcSelectDialog(ctx, this)

    /**
     * Every attach calls initView and initAction again, so listeners and login and logout
     * callbacks are registered again each time the view is re-attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initView(context)
        initAction()
    }

    private fun initAction() {
        findViewById<TextView>(R.id.tv_r_coupon)
            .setOnClickListener {
                // Coupons need a logged-in account; otherwise the login prompt from checkLogin is
                // shown instead.
                if (!LenovoLoginManager.isLogin(context)) {
                    checkLogin()
                } else {
                    // The cast needs the host TransActivity to implement CoroutineScope, or it
                    // throws ClassCastException.
                    CouponDialog(context, (ctx as CoroutineScope)).also { it.show() }
                }
            }
        findViewById<TextView>(R.id.tv_clear)
            .setOnClickListener { deleAction() }
        findViewById<CircleImageView>(R.id.image_lid).setOnClickListener(doLogin)
        findViewById<Button>(R.id.bt_buy_account).setOnClickListener { buyShopView() }
        findViewById<Button>(R.id.bt_xiao_buy_account).setOnClickListener { buyShopView() }//信仔购买入口
        findViewById<RelativeLayout>(R.id.tv_soft_statement)
            .setOnClickListener { showH5(Constants.privacyURL) }

        findViewById<RelativeLayout>(R.id.tv_soft_license)
            .setOnClickListener { showH5(Constants.EULA_URL) }

        findViewById<RelativeLayout>(R.id.tv_opensource_license)
            .setOnClickListener { showOpenSource() }
        //时长变更触发动作
        EventManager.addOnRemainingTimeCB(_TAG) { remain ->
            findViewById<TextView>(R.id.tv_timelong_account).text =
                resources.getString(R.string.trans_date, (remain / 3600), (remain / 60 % 60))
            // The time label above treats remain as seconds: 5430 gives 5430 / 3600 = 1 hour and
            // 5430 / 60 % 60 = 30 minutes. The free label is visible only while
            // NetApiRequester.isFree() is true.
            val free = findViewById<TextView>(R.id.tv_timelong_account_free)
            showOrHide(free, NetApiRequester.isFree())
        }
    }

    private fun showOpenSource() {
        showH5(Constants.componentURL)
    }

    /**
     * Stored as a property so it can be passed straight to setOnClickListener; it is initialized
     * during construction, before onAttachedToWindow uses it.
     */
    private val doLogin = { v: View ->
        if (LenovoLoginManager.isLogin(context)) {
            LenovoLoginManager.showAccountPage(context)
        } else {
            LenovoLoginManager.doLogin(ctx)
        }
    }

    /**
     * The Context parameter shadows the TransActivity property ctx, so every ctx in this method,
     * including the doLogin call in the login callback, is the plain Context.
     */
    private fun initView(ctx: Context) {
        LenovoLoginManager.init(ctx)

        findViewById<RelativeLayout>(R.id.rl_v_acc_audio_src).setOnClickListener { mAudioSrcDialog.show() }

        initAccountView()
        // The callback does nothing for an empty login id.
        LenovoLoginManager.setOnLoggedIn {
            ZInfoRecorder.e("LID", "Logged in: $it")
            if (!TextUtils.isEmpty(it)) {
                LenovoLoginManager.getUserInfo(context) { ukinfo ->
                    if (ukinfo.errorcode?.contains("USS-C1000") == true) {
                        LenovoLoginManager.doLogin(ctx)
                        return@getUserInfo
                    }
                    //to check CUI token
                    this@AccountSetView.bg {
                        // A new token is cached and passed to LCuiTranslate only when syncToken
                        // returns a non-blank value; a null or blank result leaves the old token
                        // in place.
                        LCuiTranslate.syncToken(ctx, it)?.takeIf { it.isNotBlank() }
                            ?.let { token ->
                                Cache.put(Cache.CacheKey.CuiToken, token)
                                LCuiTranslate.changeToken(token)
                                ZInfoRecorder.e("CUI Token", "updated")
                            }
                        //向服务器请求时长
                        this.ui {
                            // Remaining time is requested after the sync attempt whether or not a
                            // token was obtained.
                            NetApiRequester.freshRemainTime(this, ctx)
                        }
                    }
                    this.bg {
                        this.ui {
                            // An empty alias falls back to the masked account info, and a null
                            // account falls back to "", which getHidPhoneNumber turns into "".
                            findViewById<TextView>(R.id.tv_lid).text = ukinfo.alias
                            if (findViewById<TextView>(R.id.tv_lid).text.isEmpty()) {
                                findViewById<TextView>(R.id.tv_lid).text =
                                    getHidPhoneNumber(
                                        LenovoLoginManager.getAccountInfo(
                                            context
                                        ) ?: ""
                                    )
                            }
                            // Unlike initAccountView, this path resets the avatar to the default
                            // icon when no avatar is returned.
                            if (ukinfo.avatar != null) {
                                findViewById<CircleImageView>(R.id.image_lid).setImageBitmap(ukinfo.avatar)
                            } else {
                                findViewById<CircleImageView>(R.id.image_lid).setImageResource(R.drawable.icon_lid_window)
                            }
                        }
                    }
                }
            }
        }
        loginOut()
    }

    //数据处理，屏蔽手机号中间的数字
    internal fun getHidPhoneNumber(phoneNumber: String?): String {
        // Null, empty, or six-character-or-shorter input returns "", so short ids show a blank
        // name.
        if (phoneNumber == null || TextUtils.isEmpty(phoneNumber) || phoneNumber.length <= 6) {
            return ""
        }
        return with(StringBuilder()) {
            repeat(phoneNumber.length) { i ->
                val ch = phoneNumber[i]
                // Indices 3 to 6 are masked: "13812345678" becomes "138****5678", and the
                // seven-character "1234567" becomes "123****".
                if (i in 3..6) append('*') else append(ch)
            }
            toString()
        }
    }

    //登出或者解绑后回调事件
    private fun loginOut() {
        // Runs on logout or unbind: the stored auth is overwritten with "" and 0L inside a bg
        // block, the token cache is emptied, and the name, avatar and time label go back to their
        // logged-out values.
        LenovoLoginManager.setLoginOut {
            this@AccountSetView.bg {
                AuthStorage.write(context, "", 0L)
            }
            Cache.put(Cache.CacheKey.CuiToken, "")
            findViewById<TextView>(R.id.tv_lid).setText(R.string.login_confirm)
            findViewById<CircleImageView>(R.id.image_lid).setImageResource(R.drawable.icon_lid_window)
            findViewById<TextView>(R.id.tv_timelong_account).text =
                this@AccountSetView.resources.getString(
                    R.string.trans_date,
                    0,
                    0
                )
        }
    }

    /**
     * When logged out, only the default avatar and login text are set; when logged in, user info
     * is fetched asynchronously and applied in a ui block.
     */
    private fun initAccountView() {
        //判断是否登录成功
        if (!LenovoLoginManager.isLogin(context)) {
            findViewById<CircleImageView>(R.id.image_lid).setImageResource(R.drawable.icon_lid_window)
            findViewById<TextView>(R.id.tv_lid).setText(R.string.login_confirm)
        } else {
            LenovoLoginManager.getUserInfo(context) { ukinfo ->
                this@AccountSetView.ui {
                    findViewById<TextView>(R.id.tv_lid).text = ukinfo.alias
                    // getAccountInfo is passed directly here; a null result makes
                    // getHidPhoneNumber return "".
                    if (findViewById<TextView>(R.id.tv_lid).text.isEmpty()) {
                        findViewById<TextView>(R.id.tv_lid).text =
                            getHidPhoneNumber(LenovoLoginManager.getAccountInfo(context))
                    }
                    // With no avatar, whatever image the layout already shows is kept.
                    if (ukinfo.avatar != null) {
                        findViewById<CircleImageView>(R.id.image_lid).setImageBitmap(ukinfo.avatar)
                    }
                }
            }
        }
        // Runs in both branches, so the switch is set up whatever the login state.
        initialUEChanger()
    }

    private fun initialUEChanger() {
        // The experience switch defaults to on when no value has been stored yet.
        val uec = SPManager.getSpBoolean(context, "settings", "UE", true)
        findViewById<SwitchCompat>(R.id.switch_user_exp).invoke {
            it.isChecked = uec
            it.setOnCheckedChangeListener { _, isChecked ->
                SPManager.putBoolean(it.context, "settings", "UE", isChecked)
                Analysis.enable(isChecked)
            }
        }
    }

    /**
     * Public entry point that lets other code request a fresh remaining time for this view.
     */
    fun getRemainTimeRequest() {
        ZInfoRecorder.e("SyncRequestManager", "请求时长接口")
        NetApiRequester.freshRemainTime(this, context)
    }

    /**-----------包时长购买--------------------------*/
    //账户界面购买入口
    private fun buyShopView() {
        // An account is needed to buy time; logged-out users get the login prompt instead.
        if (!LenovoLoginManager.isLogin(context)) {  //判断是否已经登录，如果没有登录则触发登录事件
            checkLogin()
        } else {
            LUDPEvents.actionEvent(
                context,
                LUDPEvents.Category.Setting,
                LUDPEvents.Action.PurchaseClick
            )
            // The host must actually be a DryMainActivity, or this cast throws ClassCastException.
            StoreProcessor.launchStorePage(ctx as DryMainActivity)
        }
    }

    /**
     * 判断是否已经登录，如果没有登录则触发登录事件
     */
    private fun checkLogin() {
        // The dialog has an empty header. Apply starts the login check, and apply and cancel each
        // log their own tap event.
        SimpleDialog(context).apply {
            header("")
            content(R.string.login_lenovoID)
            applyStrId(R.string.login_confirm)
            cancelStrId(R.string.login_later)
            applyCB {
                LenovoLoginManager.checkLoggedIn(context)
                LUDPEvents.tipsTapEvent(
                    context,
                    LUDPEvents.TipsTapEvent.login_login
                )
            }
            cancelCB {
                LUDPEvents.tipsTapEvent(
                    context,
                    LUDPEvents.TipsTapEvent.login_later
                )
            }
        }.also {
            it.show()
            // The display event is logged right after show is called.
            LUDPEvents.tipsDispEvent(context, LUDPEvents.TipsDispEvent.login)
        }
    }

    private fun deleAction() {
        SimpleDialog(context).apply {
            header("")
            content(R.string.delete_title)
            applyStrId(R.string.clear)
            cancelStrId(R.string.cancel_btn)
            applyCB {
                // Clearing is requested through an event; the list itself is cleared by whatever
                // handles RecordListClear.
                EventManager.postEvent(EventManager.Event.RecordListClear, context)
                toast(context, R.string.clear)
            }
            // Cancel does nothing apart from closing the dialog.
            cancelCB {
            }
        }.also {
            it.show()
        }
    }

    /**
     * Opens the URL in an external viewer through an implicit ACTION_VIEW intent.
     */
    private fun showH5(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        // If no app can handle the URL, startActivity throws ActivityNotFoundException, and
        // nothing here catches it.
        context.startActivity(intent)
    }
}
