/*
 * Drives the full-page two-pane translation screen: a left and a right pane each show finished
 * lines plus one live line, and a central action button starts and stops translation. changeStatus
 * moves the view between IDLE, READY and TRANSLATING, rewiring the action button, the complete
 * button and the per-side indicators each time. EventManager and XUIManager callbacks registered
 * on first attach feed results, language lists, pauses and completions back into that state.
 * mIsInvLanguage decides which pane is the spoken side: double-clicking the other pane swaps it,
 * and getLangPair, the result mapping and both selector dialogs read it to place the two
 * languages. Language choices and the direction are kept in SPManager so a later launch starts
 * with them.
 */
package com.lenovo.lcui.translator.view

import android.content.res.Configuration
import android.media.AudioManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.lenovo.lcui.base.components.LenovoLoginManager
import com.lenovo.lcui.base.components.NetworkStateHelper
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.base.components.safe
import com.lenovo.lcui.base.view.DrawableSizedTextView
import com.lenovo.lcui.base.view.SmartVH
import com.lenovo.lcui.base.view.invoke
import com.lenovo.lcui.base.view.loadLayoutRes
import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.base.view.showOrTransparent
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.lehome.delayDo
import com.lenovo.lcui.lehome.ui
import com.lenovo.lcui.manager.SPManager
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.EventManager
import com.lenovo.lcui.translator.components.EventProcessor
import com.lenovo.lcui.translator.components.NetApiRequester
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.components.XUIManager
import com.lenovo.lcui.translator.model.TranslateLang
import com.lenovo.lcui.translator.model.getDispName
import com.lenovo.lcui.translator.storage.AppRunningData
import com.lenovo.lcui.translator.ui.TransActivity
import com.lenovo.lcui.translator.ui.dialog.AudioSrcPermDialog
import com.lenovo.lcui.translator.ui.dialog.AudioSrcSelectDialog
import com.lenovo.lcui.translator.ui.dialog.ListSelectorDialog
import com.lenovo.lcui.translator.ui.dialog.SimpleDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import lenovo.lip.LCuiTranslate

/**
 * Holds a MainScope through delegation, so coroutines launched on this view run on the main
 * dispatcher; the layout and the record-indicator loop start in init, before the view is attached,
 * while listeners and data wait for the first attach.
 */
class HomeView(val ctx: TransActivity, attrs: AttributeSet?) : FrameLayout(ctx, attrs), CoroutineScope by MainScope() {
    /**
     * Key passed when registering the result, READY, start, pause, complete, orientation,
     * remaining-time and language-list listeners.
     */
    private val _TAG = "HCV"

    /**
     * IDLE: the engine is not ready and the action button only toasts that the network is
     * unavailable; READY: a session can start or continue; TRANSLATING: a session is running and
     * the action button stops it.
     */
    enum class Status {
        IDLE, READY, TRANSLATING
    }

    //组件参数
    //——————————————————————————————————————————————————————————————————————————————————————————————
    private var mStatus: Status = Status.IDLE
    /**
     * Finished lines of the left pane, oldest first; the adapter shows them before the live line
     * held in mSrcCurrentStr.
     */
    private val mSrcData = arrayListOf<String>()
    /**
     * Finished lines of the right pane, kept in step with mSrcData: a new result appends to both,
     * completion clears both.
     */
    private val mTarData = arrayListOf<String>()
    /**
     * Line still being recognised for the left pane; replaced by each non-final result and emptied
     * when a result marked new arrives.
     */
    private var mSrcCurrentStr = ""
    private var mTarCurrentStr = ""
    /**
     * True when the right pane is the spoken side; read once here and written back to SPManager on
     * each accepted double-click swap.
     */
    private var mIsInvLanguage = SPManager.getSpBoolean(context, "language", "mIsInvLanguage") //是否翻转过
    /**
     * Language shown in the left pane whatever the direction; it stays uninitialised until the
     * first language list is handled, so the click handlers check isInitialized before using it.
     */
    internal lateinit var mSrcLang: TranslateLang
    internal lateinit var mTarLang: TranslateLang
    /**
     * The same list instance is handed to both selector dialogs; the language-list handler refills
     * and filters it in place, so the dialogs see each refresh.
     */
    internal val mLangList = arrayListOf<TranslateLang>()
    /**
     * True while a session has content the complete button can clear: set on entering TRANSLATING
     * and on pause, cleared by completion and by IDLE; READY shows the complete button only when
     * it is set, and the action tap is then logged as a continue.
     */
    private var mCompleteShown = false
    /**
     * Set once by the engine READY event; until then the float button and the READY action button
     * ignore taps.
     */
    private var mActBtnsEnable = false
    /**
     * Guards onAttachedToWindow so a re-attach does not rebuild the views and register every
     * listener a second time.
     */
    private var mAttached = false
    /**
     * Time of the last accepted action-button tap or double-click swap, read by checkLastAction
     * for the 500 ms debounce.
     */
    private var mLastActionTs = 0L
    private val mAudioSrcDialog: AudioSrcSelectDialog by lazy { AudioSrcSelectDialog(ctx, this@HomeView) }
    /**
     * Whether the empty-content toast is showing, so showEmptyToast only hides toasts it showed.
     */
    private var mEmpty = false
    /**
     * Side whose record indicator startRecordAnimate blinks; at most one of the two flags is true:
     * TRANSLATING and a swap set them as opposites, READY clears both.
     */
    private var src_record_enable = false
    private var tar_record_enable = false

    /**
     * Read once when the view is built; the language-list handler and initLanguage match list ids
     * against it to restore the last choice.
     */
    internal var mSrcIdInSP = SPManager.getSpString(context, "language", "src_id");     //存储的上次使用的语种
    internal var mTarIdInSP = SPManager.getSpString(context, "language", "tar_id");     //存储的上次使用的语种
    /**
     * Lazy, so the dialog is built on the first tap, which the click handler only allows once
     * mSrcLang is set; a null choice is ignored.
     */
    private val mSrcSelectorDialog: ListSelectorDialog<TranslateLang> by lazy {
        ListSelectorDialog(
            context,
            mLangList,
            SrcLangTextBinder(this),
            { _, l ->
                ZInfoRecorder.count("HCF", "onSrcSelected isInv$mIsInvLanguage")
                if (l == null) {
                    return@ListSelectorDialog
                }
                // When inverted the left pane is the target side, so a choice here changes
                // EventProcessor.tarLang and leaves srcLang alone; in the normal direction it is
                // the other way round.
                if (mIsInvLanguage) {
                    EventProcessor.tarLang = l.id
                    ZInfoRecorder.count("HCF", "onSrcSelected->tarLang ${EventProcessor.tarLang}")
                } else {
                    EventProcessor.srcLang = l.id
                    ZInfoRecorder.count(
                        "HCF",
                        "onSrcSelected->srcLang ${EventProcessor.srcLang}"
                    )
                }

                mSrcLang = l
                // Both the pane label and the short language name are refreshed, then
                // postLanguageEvent republishes the name pair and the toast texts.
                resources.getString(R.string.trans_content_language, getDispName(mSrcLang, context)).apply {
                    findViewById<DrawableSizedTextView>(R.id.tv_v_centre_src_language).text = this
                }

                findViewById<TextView>(R.id.tv_v_centre_src_lang).text = getDispName(mSrcLang, context)
                // The stored ids follow the panes, as initLanguage reads them whatever the direction.
                SPManager.putString(context, "language", "src_id", l.id)
                postLanguageEvent()
            }
        )
    }

    /**
     * Mirror of the source selector: when inverted the right pane is the spoken side, so its
     * choice becomes EventProcessor.srcLang, otherwise tarLang.
     */
    private val mTarSelectorDialog: ListSelectorDialog<TranslateLang> by lazy {
        ListSelectorDialog(
            context,
            mLangList,
            TarLangTextBinder(this),
            { _, l ->
                if (l == null) {
                    return@ListSelectorDialog
                }
                if (mIsInvLanguage) {
                    EventProcessor.srcLang = l.id
                } else {
                    EventProcessor.tarLang = l.id
                }
                mTarLang = l
                resources.getString(R.string.trans_content_language, getDispName(mTarLang, context)).apply {
                    findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tar_language).text = this
                }
                findViewById<TextView>(R.id.tv_v_centre_tar_lang).text = getDispName(mTarLang, context)
                // Mirror of the source selector: the right pane's choice is stored as tar_id.
                SPManager.putString(context, "language", "tar_id", l.id)
                postLanguageEvent()
            }
        )
    }

    //——————————————————————————————————————————————————————————————————————————————————————————————
    init {
        // Inflates the children that every findViewById in this class looks up, before the
        // indicator loop is queued.
        loadLayoutRes(this, R.layout.v_home_centre)
        startRecordAnimate()
    }

    private fun startRecordAnimate() {
        // The task reposts itself at its end, so the record indicator on the active side toggles
        // every 500 ms. When neither flag is set, each run only schedules the next one. The loop
        // is queued from init and runs while the view is attached; a detached view holds the next
        // run until it is attached again.
        postDelayed({
            when {
                src_record_enable -> {
                    // The other side is forced hidden while this side toggles: true is passed only
                    // when the indicator is GONE, so a visible one is hidden and a hidden one
                    // shown on each tick.
                    showOrHide(findViewById(R.id.btn_record_v_centre_lang_tar), false)
                    showOrHide(
                            findViewById(R.id.btn_record_v_centre_lang_src),
                            findViewById<ImageView>(R.id.btn_record_v_centre_lang_src).visibility == View.GONE
                    )
                }
                tar_record_enable -> {
                    showOrHide(findViewById(R.id.btn_record_v_centre_lang_src), false)
                    showOrHide(
                            findViewById(R.id.btn_record_v_centre_lang_tar),
                            findViewById<ImageView>(R.id.btn_record_v_centre_lang_tar).visibility == View.GONE
                    )
                }
            }
            startRecordAnimate()
        }, 500)
    }

    /**
     * initEvents registers the LangListRefreshed listener before initData may post that event.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mAttached) {
            return
        }
        mAttached = true
        initView()
        initEvents()
        initData()
    }

    private fun initData() {
        // The refresh event is posted only when a language list is already cached, so the language
        // handler can fill the panes from it straight away.
        if (Cache.get<List<*>>(Cache.CacheKey.CuiLanguages) != null) {
            EventManager.postEvent(EventManager.Event.LangListRefreshed)
        }
        NetApiRequester.freshRemainTime(this, context)
    }

    val status get() = mStatus

    /**
     * Hides the activity's loading view only once mSrcLang is set, which the language-list handler
     * does.
     */
    fun hideWithLangListLoaded() {
        if (::mSrcLang.isInitialized) (context as? TransActivity)?.hideLoading()
    }

    /**
     * Brings backgrounds, language icons, the empty toast and the tips in line with
     * mIsInvLanguage, mStatus and mCompleteShown; called on each status change, swap and
     * completion.
     */
    private fun freshTips() {
        // The spoken pane gets the selected background and the full language icon, the other pane
        // the plain background and the unselected icon.
        if (mIsInvLanguage) {
            findViewById<DoubleClickView>(R.id.fl_v_centre_src_content)
                .setBackgroundResource(R.drawable.bg_centre_content_rnd);
            findViewById<DoubleClickView>(R.id.fl_v_centre_tar_content)
                .setBackgroundResource(R.drawable.bg_centre_content_rnd_sel);
            findViewById<ImageView>(R.id.img_v_centre_lang_src).setImageResource(R.drawable.ic_language_unsel)
            findViewById<ImageView>(R.id.img_v_centre_lang_tar).setImageResource(R.drawable.ic_language)
        } else {
            findViewById<DoubleClickView>(R.id.fl_v_centre_src_content)
                .setBackgroundResource(R.drawable.bg_centre_content_rnd_sel);
            findViewById<DoubleClickView>(R.id.fl_v_centre_tar_content)
                .setBackgroundResource(R.drawable.bg_centre_content_rnd);
            findViewById<ImageView>(R.id.img_v_centre_lang_src).setImageResource(R.drawable.ic_language)
            findViewById<ImageView>(R.id.img_v_centre_lang_tar).setImageResource(R.drawable.ic_language_unsel)
        }
        // Outside TRANSLATING the empty toast is hidden; while translating it is shown only when
        // no finished or live line exists, and left as it is otherwise.
        if (mStatus != Status.TRANSLATING) {
            showEmptyToast(false)
        } else if (mSrcData.isEmpty() && mSrcCurrentStr.isEmpty()) {
            showEmptyToast(true)
        }
        // Tips hide while translating or while a paused session still has content; otherwise both
        // tip areas show and only the spoken pane's tip text is visible.
        if (mStatus == Status.TRANSLATING || mCompleteShown) {
            findViewById<RelativeLayout>(R.id.rl_v_centre_src_tip).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_v_centre_tar_tip).visibility = View.GONE
        } else {
            showOrHide(findViewById<RelativeLayout>(R.id.rl_v_centre_src_tip), true)
            showOrHide(findViewById<RelativeLayout>(R.id.rl_v_centre_tar_tip), true)
            showOrHide(findViewById<TextView>(R.id.tv_v_centre_src_tip), !mIsInvLanguage)
            showOrHide(findViewById<TextView>(R.id.tv_v_centre_tar_tip), mIsInvLanguage)
        }
    }

    //——————————————————————————————————————————————————————————————————————————————————————————————
    //必要组件
    private fun initView() {
        // The bubble shows until dismissed: the stored flag defaults to true and is cleared by
        // tapping the bubble, by a swap, or when translation starts.
        findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tip_bubble).let {
            showOrHide(it, SPManager.getSpBoolean(context, "applanch", "first_launch_b", true))
        }
        // Change animations are turned off so the repeated notifyItemChanged on the live row
        // replaces its text without a cross-fade on every partial result.
        findViewById<RecyclerView>(R.id.rv_v_centre_src).invoke {
            layoutManager = LinearLayoutManager(context)
            adapter = mSrcAdapter
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
        findViewById<RecyclerView>(R.id.rv_v_centre_tar).invoke {
            layoutManager = LinearLayoutManager(context)
            adapter = mTarAdapter
            (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        }
        // Any scroll of either list resets the double-click timing of both panes.
        dealScroll(findViewById<RecyclerView>(R.id.rv_v_centre_src))
        dealScroll(findViewById<RecyclerView>(R.id.rv_v_centre_tar))
        // Without an initialised engine the IDLE layout is applied now; otherwise changeStatus is
        // not called here and the view waits for the engine READY event.
        if (!LCuiTranslate.isInited()) {
            changeStatus(Status.IDLE)
        }
        //完成按钮
        findViewById<TextView>(R.id.tv_v_centre_complete).setOnClickListener {
            // A running session is paused first and completed 120 ms later, leaving the pause
            // event time to be handled before completion clears the panes.
            if (mStatus == Status.TRANSLATING) {
                EventManager.postEvent(EventManager.Event.TranslatePause)
                delayDo(this, 120L) {
                    doComplete()
                }
            } else {
                doComplete()
            }
            // Session length for analytics: with gStartTransTS at 10,000 and now 75,500 the event
            // gets 65,500 / 1000 = "65"; an unset start of 0 sends "0". The start is reset
            // afterwards, so a second tap reports 0.
            val ts = if (Cache.gStartTransTS == 0L) 0L else System.currentTimeMillis() - Cache.gStartTransTS
            if (Cache.gStartTransTS >= 0 && ts >= 0) {
                LUDPEvents.actionPair(
                    context,
                    LUDPEvents.Category.FullPage,
                    LUDPEvents.Action.EndClick,
                    LUDPEvents.ParamKey.time,
                    (ts / 1000).toString()
                )
            }
            Cache.gStartTransTS = 0
        }
        //浮窗按钮
        findViewById<ImageView>(R.id.img_v_centre_window).setOnClickListener {
            // Network is checked before login; a logged-in tap does nothing until the engine READY
            // event has set mActBtnsEnable.
            when {
                !NetworkStateHelper.isNetworkAvailable() -> context.toast(R.string.sys_network_unavailable)
                LenovoLoginManager.isLogin(context) -> {
                    if (mActBtnsEnable) {
                        EventManager.postEvent(EventManager.Event.ShowFloat, context)
                        // Republishes the current language names after ShowFloat is posted.
                        postLanguageEvent()
                    }
                }
                else -> checkLoginDiaglog()
            }
        }
        //语言切换
        findViewById<ImageView>(R.id.img_v_centre_lang_src).setOnClickListener {
            // Guarded because mSrcLang is lateinit until the first language list; TRANSLATING also
            // disables these icons.
            if (::mSrcLang.isInitialized) mSrcSelectorDialog.show(mSrcLang)
        }
        findViewById<ImageView>(R.id.img_v_centre_lang_tar).setOnClickListener {
            if (::mTarLang.isInitialized) mTarSelectorDialog.show(mTarLang)
        }
        //此两个双击事件
        findViewById<DoubleClickView>(R.id.fl_v_centre_src_content).setOnDoubleClickListener {
            // A double-click on the left pane only matters while the right pane is spoken, and the
            // reverse for the right pane; the flag is flipped first and onDoubleClick then
            // persists and applies it, subject to the 500 ms debounce.
            if (checkLastAction() && mIsInvLanguage) {
                mIsInvLanguage = false
                onDoubleClick()
            }
        }
        findViewById<DoubleClickView>(R.id.fl_v_centre_tar_content).setOnDoubleClickListener {
            if (checkLastAction() && !mIsInvLanguage) {
                mIsInvLanguage = true
                onDoubleClick()
            }
        }
        //图标点击按钮
        findViewById<ImageView>(R.id.img_v_centre_to_list).setOnClickListener {
            // Navigation icons post a horizontal page change; the account page needs a login
            // first, otherwise the login prompt opens.
            AutoHorizontalScrollLayout.postChange(AutoHorizontalScrollLayout.Companion.Change.LEFT)
        }
        findViewById<ImageView>(R.id.img_v_centre_to_account).setOnClickListener {
            when {
                LenovoLoginManager.isLogin(context) -> AutoHorizontalScrollLayout.postChange(AutoHorizontalScrollLayout.Companion.Change.RIGHT)
                else -> checkLoginDiaglog()
            }
        }
        //中央按钮
        findViewById<DrawableSizedTextView>(R.id.tv_v_centre_action).setOnClickListener {
            // The label forwards to the action image, whose listener changeStatus replaces for
            // each status.
            findViewById<ImageView>(R.id.img_v_centre_action).callOnClick()
        }
        // Portrait stacks the panes vertically, landscape places them side by side; the
        // orientation-changed event updates this later.
        findViewById<LinearLayout>(R.id.ll_v_centre_contents)
            .setOrientation(if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL)
        findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tip_bubble).let {
            it.setOnClickListener { view ->
                showOrHide(view, false)
                SPManager.putBoolean(context, "applanch", "first_launch_b", false)
            }
        }
        // The icon shows which recorder is in use and is shown only when inner recording is
        // supported; the recorder-changed listener updates the image later.
        findViewById<ImageView>(R.id.img_v_centre_audio_src).apply {
            setImageResource(
                if (RecordManager.usingInnerRec()) R.drawable.icon_audio_src_tab
                else R.drawable.icon_audio_src_mic
            )
            showOrHide(this, RecordManager.supportInnerRecord())
            setOnClickListener {
                mAudioSrcDialog.show()
            }
        }
        //剩余时间
        var string: String = resources.getString(R.string.trans_date, 0, 0)
        findViewById<TextView>(R.id.tv_v_center_remaining_time).text =
            resources.getString(R.string.trans_remaining_time) + string
        //无网
        findViewById<DrawableSizedTextView>(R.id.tv_v_centre_no_network).also {
            // Initial state only; setNoNetworkWarning updates the warning afterwards.
            showOrHide(it, !NetworkStateHelper.isNetworkAvailable())
        }
    }

    private fun dealScroll(rv: RecyclerView) {
        rv.setOnScrollChangeListener { _, _, _, _, _ ->
            findViewById<DoubleClickView>(R.id.fl_v_centre_src_content).resetDoubleClickTs()
            findViewById<DoubleClickView>(R.id.fl_v_centre_tar_content).resetDoubleClickTs()
        }
    }

    private fun checkLoginDiaglog() {
        // The prompt's display is logged once per call and each button logs which choice was made;
        // confirming also calls checkLoggedIn.
        SimpleDialog(context).apply {
            header("")
            content(R.string.login_lenovoID)
            applyStrId(R.string.login_confirm)
            cancelStrId(R.string.login_later)
            applyCB { LenovoLoginManager.checkLoggedIn(this@HomeView.context); LUDPEvents.tipsTapEvent(this@HomeView.context, LUDPEvents.TipsTapEvent.login_login) }
            cancelCB { LUDPEvents.tipsTapEvent(this@HomeView.context, LUDPEvents.TipsTapEvent.login_later) }
            show()
        }
        LUDPEvents.tipsDispEvent(context, LUDPEvents.TipsDispEvent.login)
    }

    /**
     * Ends the session from the view: the TranslateComplete handler clears both panes,
     * mCompleteShown is reset, and the action image turns transparent while its text label shows.
     */
    internal fun doComplete() {
        findViewById<TextView>(R.id.tv_v_centre_complete).visibility = View.GONE
        EventManager.postEvent(EventManager.Event.TranslateComplete, context)
        mCompleteShown = false
        showOrTransparent(findViewById<ImageView>(R.id.img_v_centre_action), false)
        showOrHide(findViewById<DrawableSizedTextView>(R.id.tv_v_centre_action), true)
    }

    /**
     * The timestamp is taken before the status check, so even a rejected swap restarts the 500 ms
     * debounce.
     */
    private fun onDoubleClick() {
        mLastActionTs = System.currentTimeMillis()
        // Swaps act only in READY and TRANSLATING.
        if (mStatus != Status.READY && mStatus != Status.TRANSLATING) return
        if (findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tip_bubble).visibility == View.VISIBLE) {
            SPManager.putBoolean(context, "applanch", "first_launch_b", false)
            showOrHide(findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tip_bubble), false)
        }
        SPManager.putBoolean(context, "language", "mIsInvLanguage", mIsInvLanguage)
        freshTips()
        postLanguageEvent()
        // While translating the engine is told the new direction: with the left pane in English,
        // the right pane in German and the flag now true, srcLangId is the German id and tarId the
        // English id; the language icon and the blinking record indicator move to the new spoken
        // side.
        if (mStatus == Status.TRANSLATING) {
            val srcLangId = if (mIsInvLanguage) mTarLang.id else mSrcLang.id
            val tarId = if (mIsInvLanguage) mSrcLang.id else mTarLang.id
            showOrHide(findViewById(R.id.img_v_centre_lang_src), !mIsInvLanguage)
            showOrHide(findViewById(R.id.img_v_centre_lang_tar), mIsInvLanguage)
            src_record_enable = !mIsInvLanguage
            tar_record_enable = mIsInvLanguage
            EventManager.postEvent(EventManager.Event.ExchangeSrcTar, Triple(context, srcLangId, tarId))
        }
    }

    //——————————————————————————————————————————————————————————————————————————————————————————————
    fun request() {
        // Shows both navigation icons; TRANSLATING and the hide-centre-icon event are what hide
        // them.
        findViewById<ImageView>(R.id.img_v_centre_to_account).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_v_centre_to_list).visibility = View.VISIBLE
    }

    //——————————————————————————————————————————————————————————————————————————————————————————————
    inner class TranslateContentVH(parent: ViewGroup) : SmartVH<String>(parent, R.layout.i_centre_content) {
        /**
         * The item layout's first child shows finished lines and its second the live line; load
         * makes exactly one of the two visible.
         */
        val mTvContent: TextView by lazy { (itemView as ViewGroup).getChildAt(0) as TextView }
        val mTvContentHL: TextView by lazy { (itemView as ViewGroup).getChildAt(1) as TextView }

        fun load(content: String, isCurrent: Boolean) {
            if (isCurrent) {
                mTvContent.visibility = View.GONE
                mTvContentHL.visibility = View.VISIBLE
                mTvContentHL.text = content
            } else {
                mTvContentHL.visibility = View.GONE
                mTvContent.visibility = View.VISIBLE
                mTvContent.text = content
            }
        }
    }

    private val mSrcAdapter = object : RecyclerView.Adapter<TranslateContentVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TranslateContentVH(parent)

        // One row more than the finished lines: the last row always binds the live string, even
        // when it is empty. With 3 finished lines there are 4 rows and position 3 shows
        // mSrcCurrentStr.
        override fun getItemCount() = mSrcData.size + 1

        override fun onBindViewHolder(holder: TranslateContentVH, position: Int) {
            if (position < mSrcData.size) {
                holder.load(mSrcData[position], false)
            } else {
                holder.load(mSrcCurrentStr, true)
            }
        }
    }

    private val mTarAdapter = object : RecyclerView.Adapter<TranslateContentVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TranslateContentVH(parent)

        // Same layout as the left adapter: finished right-pane lines, then one row for
        // mTarCurrentStr.
        override fun getItemCount() = mTarData.size + 1

        override fun onBindViewHolder(holder: TranslateContentVH, position: Int) {
            if (position < mTarData.size) {
                holder.load(mTarData[position], false)
            } else {
                holder.load(mTarCurrentStr, true)
            }
        }
    }

    /**
     * Showing puts the toast on the spoken pane only; hiding touches both toasts and only when one
     * was shown, as recorded in mEmpty.
     */
    private fun showEmptyToast(show: Boolean) {
        if (show) {
            showOrHide(findViewById<TextView>(R.id.tv_v_centre_src_toast), !mIsInvLanguage)
            showOrHide(findViewById<TextView>(R.id.tv_v_centre_tar_toast), mIsInvLanguage)
        } else if (!show && mEmpty) {
            showOrHide(findViewById<TextView>(R.id.tv_v_centre_tar_toast), false)
            showOrHide(findViewById<TextView>(R.id.tv_v_centre_src_toast), false)
        }
        mEmpty = show
    }

    fun setNoNetworkWarning(noNet: Boolean) {
        ui(this) {
            showOrHide(findViewById<DrawableSizedTextView>(R.id.tv_v_centre_no_network), noNet)
        }
    }

    /**
     * Called by the engine READY event; nothing resets it afterwards.
     */
    internal fun enableActionBtns() {
        mActBtnsEnable = true
    }

    /**
     * Stores the status, refreshes tips, then rewires the views; the action image gets a new click
     * listener every time, so its behaviour always matches the current status.
     */
    internal fun changeStatus(status: Status) {
        mStatus = status
        freshTips()
        when (mStatus) {
            Status.IDLE -> {
                // IDLE hides both lists and the complete button, and the action button only
                // reports the network as unavailable.
                findViewById<RecyclerView>(R.id.rv_v_centre_src).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_v_centre_tar).visibility = View.GONE
                findViewById<TextView>(R.id.tv_v_centre_complete).visibility = GONE
                showOrTransparent(findViewById<ImageView>(R.id.img_v_centre_action), false)
                showOrHide(findViewById<DrawableSizedTextView>(R.id.tv_v_centre_action), true)
                showOrHide(findViewById<TextView>(R.id.tv_v_center_remaining_time), false)
                findViewById<DoubleClickView>(R.id.fl_v_centre_src_content).setDoubleEventEnable(true)
                findViewById<DoubleClickView>(R.id.fl_v_centre_tar_content).setDoubleEventEnable(true)
                mCompleteShown = false

                findViewById<ImageView>(R.id.img_v_centre_action).setImageResource(R.drawable.layer_mic_g5wh)
                findViewById<ImageView>(R.id.img_v_centre_action).setOnClickListener {
                    context.toast(R.string.sys_network_unavailable)
                }
                showOrHide(findViewById<ImageView>(R.id.img_v_centre_to_list), true)
                showOrHide(findViewById<ImageView>(R.id.img_v_centre_to_account), true)
            }
            Status.READY -> {
                // READY first hands the current language pair to the engine.
                setLanguage()
                findViewById<DoubleClickView>(R.id.fl_v_centre_src_content).setDoubleEventEnable(true)
                findViewById<DoubleClickView>(R.id.fl_v_centre_tar_content).setDoubleEventEnable(true)
                // The complete button stays visible after a pause so a paused session can still be
                // cleared.
                if (mCompleteShown) {
                    findViewById<TextView>(R.id.tv_v_centre_complete).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_v_centre_complete).visibility = GONE
                }
                findViewById<ImageView>(R.id.img_v_centre_action).setImageResource(R.drawable.layer_mic_g5wh)
                findViewById<ImageView>(R.id.img_v_centre_action).setOnClickListener {
                    // Checks run in order and the first failure stops the tap: debounce, network,
                    // engine readiness, login, record permission; then recording starts only when
                    // the inner recorder is ready or not supported, otherwise the audio-source
                    // permission dialog opens.
                    if (!checkLastAction()) {
                        return@setOnClickListener
                    }
                    mLastActionTs = System.currentTimeMillis()
                    when {
                        !NetworkStateHelper.isNetworkAvailable() -> context.toast(R.string.sys_network_unavailable)
                        !mActBtnsEnable -> Unit
                        !LenovoLoginManager.isLogin(context) -> checkLoginDiaglog()
                        !TransActivity.checkRecPermAutoRec(ctx) -> Unit
                        else -> {
                            if (LenovoLoginManager.isLogin(context) &&
                                (RecordManager.innerIsReady() || !RecordManager.supportInnerRecord())) {
                                // Start time for the session-length analytics read by the stop and
                                // complete taps.
                                Cache.gStartTransTS = System.currentTimeMillis()
                                // A tap after a pause is logged as continue rather than start, and
                                // the panes' layout goes along as horizontal or vertical.
                                LUDPEvents.actionLang(
                                    context, LUDPEvents.Category.FullPage,
                                    if (mCompleteShown) LUDPEvents.Action.ContinueClick else LUDPEvents.Action.StartClick,
                                    EventProcessor.srcLang, EventProcessor.tarLang,
                                    if (findViewById<LinearLayout>(R.id.ll_v_centre_contents)
                                            .getOrientation() == LinearLayout.HORIZONTAL
                                    ) "horizontal"
                                    else "vertical"
                                )
                                NetApiRequester.freshRemainTime(this@HomeView, context)
                                // The TranslateStart handler registered in initEvents is what
                                // switches the view to TRANSLATING.
                                EventManager.postEvent(EventManager.Event.TranslateStart, context)
                            } else {
                                AudioSrcPermDialog(context as TransActivity).show()
                            }
                        }
                    }
                }

                // Re-enables and reshows both language icons, since TRANSLATING disables them and
                // hides the one on the non-spoken side.
                findViewById<ImageView>(R.id.img_v_centre_lang_src).isEnabled = true
                findViewById<ImageView>(R.id.img_v_centre_lang_tar).isEnabled = true
                findViewById<ImageView>(R.id.img_v_centre_lang_tar).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_v_centre_lang_src).visibility = View.VISIBLE
                showOrHide(findViewById<ImageView>(R.id.img_v_centre_to_list), true)
                showOrHide(findViewById<ImageView>(R.id.img_v_centre_to_account), true)
                showOrHide(findViewById<TextView>(R.id.tv_v_center_remaining_time), false)

                // Clearing both flags stops the blinking, and both indicators are hidden here
                // because the loop leaves them as they were.
                src_record_enable = false
                tar_record_enable = false
                findViewById<ImageView>(R.id.btn_record_v_centre_lang_src).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_record_v_centre_lang_tar).visibility = View.GONE
            }
            Status.TRANSLATING -> {
                findViewById<DoubleClickView>(R.id.fl_v_centre_src_content).setDoubleEventEnable(true)
                findViewById<DoubleClickView>(R.id.fl_v_centre_tar_content).setDoubleEventEnable(true)
                findViewById<RecyclerView>(R.id.rv_v_centre_src).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_v_centre_tar).visibility = View.VISIBLE
                showOrHide(findViewById<TextView>(R.id.tv_v_centre_complete), true)
                // Marks the session as having content, so a later READY shows the complete button
                // and logs a continue.
                mCompleteShown = true
                findViewById<ImageView>(R.id.img_v_centre_action).setImageResource(R.drawable.layer_stop_g5wh)
                findViewById<ImageView>(R.id.img_v_centre_action).setOnClickListener {
                    if (!checkLastAction()) {
                        return@setOnClickListener
                    }
                    mLastActionTs = System.currentTimeMillis()
                    // Stop posts the pause and switches to READY at once; session length is logged
                    // only for a positive start time and duration.
                    EventManager.postEvent(EventManager.Event.TranslatePause)
                    changeStatus(Status.READY)
                    val ts = System.currentTimeMillis() - Cache.gStartTransTS
                    if (Cache.gStartTransTS > 0 && ts > 0) {
                        LUDPEvents.actionPair(
                                context,
                                LUDPEvents.Category.FullPage,
                                LUDPEvents.Action.PauseClick,
                                LUDPEvents.ParamKey.time,
                                (ts / 1000).toString()
                        )
                    }
                    Cache.gStartTransTS = 0
                }
                findViewById<ImageView>(R.id.img_v_centre_lang_src).isEnabled = false
                findViewById<ImageView>(R.id.img_v_centre_lang_tar).isEnabled = false
                showOrHide(findViewById<ImageView>(R.id.img_v_centre_action), true)
                showOrHide(findViewById<DrawableSizedTextView>(R.id.tv_v_centre_action), false)
                showOrHide(findViewById<ImageView>(R.id.img_v_centre_to_list), false)
                showOrHide(findViewById<ImageView>(R.id.img_v_centre_to_account), false)
                showOrHide(findViewById<TextView>(R.id.tv_v_center_remaining_time), true)
                // The spoken side keeps its language icon and blinks its record indicator; the
                // other side's icon is hidden.
                if (mIsInvLanguage) {
                    findViewById<ImageView>(R.id.img_v_centre_lang_src).visibility = View.GONE
                    src_record_enable = false
                    tar_record_enable = true
                } else {
                    findViewById<ImageView>(R.id.img_v_centre_lang_tar).visibility = View.GONE
                    src_record_enable = true
                    tar_record_enable = false
                }
            }
        }
    }

    private fun initEvents() {
        // Engine results are placed by direction: when inverted the right pane is spoken, so src
        // goes right and tar goes left. A result marked new appends both texts as finished lines
        // and clears the live lines; otherwise only the live lines change and the last row, whose
        // index equals the finished count, is rebound.
        XUIManager.regResultEvent(_TAG) { src: String, tar: String, new: Boolean, vid: Int ->
            val s = if (mIsInvLanguage) tar else src
            val t = if (mIsInvLanguage) src else tar
            if (new) {
                mSrcCurrentStr = ""
                mTarCurrentStr = ""
                mSrcData.add(s)
                mTarData.add(t)
                mSrcAdapter.notifyDataSetChanged()
                mTarAdapter.notifyDataSetChanged()
            } else {
                mSrcCurrentStr = s
                mTarCurrentStr = t
                mSrcAdapter.notifyItemChanged(mSrcData.size)
                mTarAdapter.notifyItemChanged(mTarData.size)
            }
            // The empty toast shows only while both the live line and the finished lines are
            // empty.
            showEmptyToast(mSrcCurrentStr.isEmpty() && mSrcData.isEmpty())
            //滑动至底部
            findViewById<RecyclerView>(R.id.rv_v_centre_src).smoothScrollToPosition(mSrcData.size + 1)
            findViewById<RecyclerView>(R.id.rv_v_centre_tar).smoothScrollToPosition(mTarData.size + 1)
        }

        XUIManager {
            // Engine readiness is what enables the action buttons and first enters READY.
            regEvent(_TAG, XUIManager.XUIEvent.READY) { _, _ ->
                enableActionBtns()
                changeStatus(Status.READY)
            }
        }

        EventManager.addOnTranslateStart(_TAG) {
            // Dismisses the first-launch bubble for good, then reports the start with the
            // engine-ordered language pair and applies that pair again.
            changeStatus(Status.TRANSLATING)
            if (findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tip_bubble).visibility == View.VISIBLE) {
                SPManager.putBoolean(context, "applanch", "first_launch_b", false)
                showOrHide(findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tip_bubble), false)
            }
            val pair = getLangPair()
            EventManager.postEvent(
                EventManager.Event.TranslateAnalysisStart,
                Triple(context.applicationContext, pair.first, pair.second)
            )
            setLanguage()
        }
        EventManager.addOnTranslatePause(_TAG) {
            // mCompleteShown is set before changeStatus so READY shows the complete button.
            mCompleteShown = true
            changeStatus(Status.READY)
            EventManager.postEvent(EventManager.Event.TranslateAnalysisPause, context)
        }
        EventManager.addOnTranslateComplete(_TAG) {
            //清空
            mCompleteShown = false
            findViewById<TextView>(R.id.tv_v_centre_complete).visibility = View.GONE
            mSrcCurrentStr = ""
            mTarCurrentStr = ""
            mSrcData.clear()
            mTarData.clear()
            mSrcAdapter.notifyDataSetChanged()
            mTarAdapter.notifyDataSetChanged()
            freshTips()
        }
        EventManager.addOnScreenOriChanged(_TAG) {
            // The event payload is passed straight to setOrientation; open language dialogs are
            // dismissed.
            findViewById<LinearLayout>(R.id.ll_v_centre_contents).setOrientation(it)
            if (mSrcSelectorDialog.isShowing()) mSrcSelectorDialog.dismiss()
            if (mTarSelectorDialog.isShowing()) mTarSelectorDialog.dismiss()
        }
        EventManager.setOnHideCenterIcon {
            findViewById<ImageView>(R.id.img_v_centre_to_list).visibility = View.GONE
            findViewById<ImageView>(R.id.img_v_centre_to_account).visibility = View.GONE
        }
        EventManager.addOnRemainingTimeCB(_TAG) {
            // The value is split into whole hours and leftover minutes: 5,400 gives 5,400 / 60 /
            // 60 = 1 and 5,400 / 60 % 60 = 30.
            var string: String = resources.getString(
                    R.string.trans_date, it / 60 / 60, it / 60 % 60
            )
            findViewById<TextView>(R.id.tv_v_center_remaining_time).text =
                resources.getString(R.string.trans_remaining_time) + string
        }
        // Keeps the audio-source icon matched to the recorder in use, and logs the current audio
        // mode when the inner recorder is in use and ready.
        EventManager.setOnRecorderChanged {
            findViewById<ImageView>(R.id.img_v_centre_audio_src).apply {
                setImageResource(
                    if (RecordManager.usingInnerRec()) R.drawable.icon_audio_src_tab
                    else R.drawable.icon_audio_src_mic
                )
                if (RecordManager.usingInnerRec() && RecordManager.innerIsReady()) {
                    val mode = context.getSystemService(AudioManager::class.java)?.mode
                    ZInfoRecorder.e("audio mode", mode.toString())
                }
            }
        }

        EventManager.addOnLangListRefreshed(_TAG) {
            // LangListUpdater fills mLangList, entries the engine rejects are removed, and each
            // side is chosen only if not yet set: the stored id when it matches an entry, else the
            // first entry. initLanguage then rematches the stored ids and setLanguage hands the
            // pair to the engine.
            ctx.hideLoading()
            LangListUpdater(this)(mLangList)
            mLangList.invoke {
                removeAll { !LCuiTranslate.checkLanguageValidity(it.id) }
                //同步首选项
                if (!::mTarLang.isInitialized && mTarIdInSP.isNotEmpty()) {
                    // forEach walks the whole list, so if the stored id appeared twice the last
                    // match would win.
                    forEach {
                        if (it.id == mTarIdInSP) {
                            mTarLang = it
                        }
                    }
                }
                if (!::mTarLang.isInitialized && isNotEmpty()) {
                    mTarLang = this[0]
                }

                //同步首选项
                if (!::mSrcLang.isInitialized && mSrcIdInSP.isNotEmpty()) {
                    forEach {
                        if (it.id == mSrcIdInSP) {
                            mSrcLang = it
                        }
                    }
                }
                if (!::mSrcLang.isInitialized && isNotEmpty()) {
                    mSrcLang = this[0]
                }
                //这里需要重置中间的中文
                initLanguage()
                setLanguage()
            }
        }
    }

    //	初始化两边语言的显示
    internal fun initLanguage() {
        // A side whose stored id matches no entry keeps its current language, so both languages
        // must already be set when this runs.
        for (lang in mLangList) {
            if (lang.id == mSrcIdInSP) {     //同语种查找
                mSrcLang = lang
            }
            if (lang.id == mTarIdInSP) {     //同语种查找
                mTarLang = lang
            }
        }
        findViewById<TextView>(R.id.tv_v_centre_src_lang).let { it.text = getDispName(mSrcLang, context) }
        findViewById<TextView>(R.id.tv_v_centre_tar_lang).let { it.text = getDispName(mTarLang, context) }

        resources.getString(R.string.trans_content_language, getDispName(mSrcLang, context)).apply {
            findViewById<DrawableSizedTextView>(R.id.tv_v_centre_src_language).text = this
        }
        resources.getString(R.string.trans_content_language, getDispName(mTarLang, context)).apply {
            findViewById<DrawableSizedTextView>(R.id.tv_v_centre_tar_language).text = this
        }
        postLanguageEvent()
    }

    //	切换中间部分语言直接调用赋值
    internal fun postLanguageEvent() {
        // The pair is published in spoken-then-target order: when inverted the right pane's name
        // comes first.
        EventManager.postEvent(
            EventManager.Event.TranslateLanguageChanged,
            Pair(
                getDispName(if (!mIsInvLanguage) mSrcLang else mTarLang, context),
                getDispName(if (!mIsInvLanguage) mTarLang else mSrcLang, context)
            )
        )
        //	下面是改变顶部toast的显示
        findViewById<TextView>(R.id.tv_v_centre_src_toast).text =
            resources.getString(R.string.trans_toast_language, getDispName(mSrcLang, context))
        findViewById<TextView>(R.id.tv_v_centre_tar_toast).text =
            resources.getString(R.string.trans_toast_language, getDispName(mTarLang, context))
    }

    private fun setLanguage() {
        safe {
            // The engine gets the pair in spoken-then-target order from getLangPair.
            val p = getLangPair()
            LCuiTranslate.setTranslateLanguage(p.first, p.second)
        }
    }

    /**
     * With the left pane en and the right pane fr, the normal direction gives (en, fr) and the
     * inverted one (fr, en); reading either lateinit language before it is set throws.
     */
    internal fun getLangPair(): Pair<String, String> = if (!mIsInvLanguage) Pair(mSrcLang.id, mTarLang.id)
    else Pair(mTarLang.id, mSrcLang.id)

    //从外部触发翻译的启动
    fun startRec() {
        // Reuses the action button's READY listener, so all its checks and the debounce apply;
        // other statuses ignore the call.
        if (mStatus == Status.READY) {
            findViewById<ImageView>(R.id.img_v_centre_action).callOnClick()
        }
    }

    //备份实现部分
    fun restore() {
        // Backs up the status and the finished lines only; the live lines are not included.
        AppRunningData.backupTranslationStatus(mStatus, mSrcData, mTarData)
    }

    fun recovery() {
        // changeStatus rewires the views for the restored status; the saved lines are then
        // refilled into the existing lists.
        AppRunningData.restoreStatus().also {
            mStatus = it
            changeStatus(it)
        }
        AppRunningData.restoreStrs(mSrcData, mTarData)
        // 500 ms later, if lines were restored, the tips are hidden, both lists shown and rebound,
        // and each scrolled to its end.
        delayDo(this, 500L) {
            if (mSrcData.isNotEmpty()) {
                showOrHide(findViewById<RelativeLayout>(R.id.rl_v_centre_src_tip), false)
                showOrHide(findViewById<RelativeLayout>(R.id.rl_v_centre_tar_tip), false)
                showOrHide(findViewById<RecyclerView>(R.id.rv_v_centre_src), true)
                showOrHide(findViewById<RecyclerView>(R.id.rv_v_centre_tar), true)
                mSrcAdapter.notifyDataSetChanged()
                mTarAdapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_v_centre_src).smoothScrollToPosition(mSrcData.size + 1)
                findViewById<RecyclerView>(R.id.rv_v_centre_tar).smoothScrollToPosition(mTarData.size + 1)
            }
        }
    }

    private fun checkLastAction(): Boolean {
        // Strictly more than 500 ms must have passed: with the last action at 1,000, a tap at
        // 1,500 is rejected and one at 1,501 accepted.
        return System.currentTimeMillis() - mLastActionTs > 500L
    }
}
