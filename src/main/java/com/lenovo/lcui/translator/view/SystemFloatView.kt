/*
 * Shows live translation text in a floating overlay window above other apps and lets the user
 * start, pause, finish and drag it. The init block sizes the window from dimension resources and
 * the real display width. create() must run before show(), hide() or any status change, because it
 * inflates the lateinit view, adds it to the window manager, wires the buttons and registers
 * result and event listeners under one tag. Translation events from EventManager move a
 * FloatStatus state machine, and changeStatus() decides which controls are visible. While
 * WorkingWithMenu lasts, a one-second counter switches to the transparent Working look once text
 * has been shown long enough, and a touch brings the menu back.
 */
package com.lenovo.lcui.translator.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lenovo.lcui.base.components.NetworkStateHelper
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.base.components.analysis.TranslatorAnalysis
import com.lenovo.lcui.base.view.fade
import com.lenovo.lcui.base.view.invoke
import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.base.view.showOrTransparent
import com.lenovo.lcui.base.view.textOrEmptyHide
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.Cache
import com.lenovo.lcui.translator.components.EventManager
import com.lenovo.lcui.translator.components.EventManager.Event.TranslateComplete
import com.lenovo.lcui.translator.components.EventManager.Event.TranslatePause
import com.lenovo.lcui.translator.components.EventManager.Event.TranslateStart
import com.lenovo.lcui.translator.components.EventProcessor
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.components.XUIManager
import com.lenovo.lcui.translator.ui.TransActivity
import kotlin.math.abs

class SystemFloatView(val context: TransActivity) {
    private lateinit var mView: View
    /**
     * Starts as Ready, and changeStatus skips a status equal to this unless forced, so an unforced
     * changeStatus(Ready) right after construction redraws nothing.
     */
    private var mStatus: FloatStatus = FloatStatus.Ready

    private val _TAG = "FLOAT_RCV"
    /**
     * Set by create() only after the view has been added, so create() does not add a second
     * window, and hide() and release() do nothing before then.
     */
    private var mIsCreate = false

    /**
     * Time at which the view last went from GONE to visible; hide() reports the seconds elapsed
     * since this.
     */
    private var mShowTs = 0L
    /**
     * Latest final result; the result callback shows it on the last line while interim text stays
     * on the current line.
     */
    private var mLastStr: String = ""

    private val mWindowManager: WindowManager by lazy { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    private val mWindowLayoutParams: WindowManager.LayoutParams
    /**
     * Uses TYPE_APPLICATION_OVERLAY on API 26+ and TYPE_PHONE below it. NOT_FOCUSABLE and
     * NOT_TOUCH_MODAL send key input and touches outside the window to whatever is underneath, and
     * KEEP_SCREEN_ON keeps the display awake while the window is shown.
     */
    init {
        mWindowLayoutParams = WindowManager.LayoutParams().also {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                it.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                it.type = WindowManager.LayoutParams.TYPE_PHONE
            }
            it.format = PixelFormat.TRANSPARENT
            it.flags =
                (it.flags or WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        or WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // set init size
            var floatAreaWidth = (context).resources.getDimensionPixelSize(R.dimen.float_width)
            it.height = (context).resources.getDimensionPixelSize(R.dimen.float_height)
            val dm = DisplayMetrics()
            mWindowManager.defaultDisplay.getRealMetrics(dm)
            // On a display narrower than the float_width dimension, the window takes the screen
            // width minus 20 px, e.g. 700 px on a 720 px screen. reset() and resize() subtract
            // only 10 px.
            if (dm.widthPixels < floatAreaWidth) {
                it.width = dm.widthPixels - 20
            } else {
                it.width = floatAreaWidth
            }
        }
    }

    /**
     * hide() runs after mIsCreate is set because hide() ignores calls until then, so the new
     * window starts GONE.
     */
    fun create() {
        if (mIsCreate) return
        val layoutInflater = LayoutInflater.from(context)
        mView = layoutInflater.inflate(R.layout.float_main, null)
        mWindowManager.addView(mView, mWindowLayoutParams)

        initView()
        initReg()
        mIsCreate = true
        hide()

        calcActionRange()
    }

    /**
     * Half of the free space on each axis. The move handler compares abs(x) and abs(y) of the
     * layout params against these, treating them as offsets from the centered position.
     */
    private var mXOffset = 0f
    private var mYOffset = 0f
    fun calcActionRange() {
        val dm = DisplayMetrics()
        mWindowManager.defaultDisplay.getRealMetrics(dm)
        ZInfoRecorder.e("dm", "wid:${dm.widthPixels}, hei:${dm.heightPixels}")
        ZInfoRecorder.e("window", "wid:${mWindowLayoutParams.width}, hei:${mWindowLayoutParams.height}")

        // Example: a 1080 px wide display and a 900 px window give mXOffset 90. Only x goes
        // through abs, so mYOffset turns negative if the window is taller than the display.
        mXOffset = abs((dm.widthPixels - mWindowLayoutParams.width) / 2f)
        mYOffset = (dm.heightPixels - mWindowLayoutParams.height)/2f
    }

    /**
     * Removes the window and listeners and clears mIsCreate, so the next create() inflates and
     * adds a new view with sizes recomputed from the current display metrics.
     */
    fun reset() {
        release()
        mIsCreate = false

        mWindowLayoutParams {
            val floatAreaWidth = (context).resources.getDimensionPixelSize(R.dimen.float_width)
            val dm = DisplayMetrics()
            mWindowManager.defaultDisplay.getRealMetrics(dm)
            width =
                (if (dm.widthPixels < floatAreaWidth) dm.widthPixels - 10 else floatAreaWidth)
            height = (context).resources.getDimensionPixelSize(R.dimen.float_height)
        }
        calcActionRange()
    }

    /**
     * Recomputes size and drag range without removing the window. After release() mView is still
     * initialized but detached, so updateViewLayout throws there, and that exception is caught.
     */
    fun resize() {
        // set init size
        mWindowLayoutParams {
            val floatAreaWidth = (context).resources.getDimensionPixelSize(R.dimen.float_width)
            val dm = DisplayMetrics()
            mWindowManager.defaultDisplay.getRealMetrics(dm)
            width =
                (if (dm.widthPixels < floatAreaWidth) dm.widthPixels - 10 else floatAreaWidth)
            height = (context).resources.getDimensionPixelSize(R.dimen.float_height)
        }
        calcActionRange()
        if (::mView.isInitialized) {
            try {
                mWindowManager.updateViewLayout(mView, mWindowLayoutParams)
            } catch (e: Exception) {
            }

        }
    }

    private fun initView() {
        // Opens TransActivity as a new task, which is needed when starting an activity from an
        // overlay, then hides the overlay and records how long it was visible.
        mView.findViewById<ImageView>(R.id.img_float_func_window).setOnClickListener {
            val i = Intent(context, TransActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
            hide()
        }

        // close float window (pause translating)
        mView.findViewById<ImageView>(R.id.img_float_func_close).setOnClickListener {
            // Sets GONE directly instead of calling hide(), so no visible-duration analysis is
            // sent for this close.
            EventManager.postEvent(TranslatePause)
            mView.visibility = View.GONE
        }

        mView.findViewById<TextView>(R.id.tv_float_func_complete).setOnClickListener {
            // In WorkingWithMenu it pauses first and posts completion 500 ms later; in Stop it
            // completes at once. In any other status no event is posted, but the analysis below
            // still runs and the start time is still cleared.
            if (mStatus == FloatStatus.WorkingWithMenu) {
                EventManager.postEvent(TranslatePause)
                mView.postDelayed({ EventManager.postEvent(TranslateComplete, context) }, 500)
            } else if (mStatus == FloatStatus.Stop) {
                EventManager.postEvent(TranslateComplete, context)
            }

            // analysis
            val dur = if (Cache.gStartTransTS == 0L) 0L else (System.currentTimeMillis() - Cache.gStartTransTS)
            if (Cache.gStartTransTS >= 0 && dur >= 0) {
                LUDPEvents.actionPair(
                    context,
                    LUDPEvents.Category.SmallPage,
                    LUDPEvents.Action.EndClick,
                    LUDPEvents.ParamKey.time,
                    (dur / 1000).toString()
                )
            }
            // Cleared so the pause branch of changeStopAction, which needs a start time above 0,
            // does not report this session again.
            Cache.gStartTransTS = 0
            // A touch listener that returns false consumes nothing, so the text view handles
            // touches as usual.
            mView.findViewById<TextView>(R.id.tv_float_cur_str).setOnTouchListener { _, _ -> false }
        }

        // go button action
        mView.findViewById<TextView>(R.id.tv_float_ready_action).setOnClickListener {
            // check sys rec permission
            if (!TransActivity.checkRecPermAutoRec(context)) {
                return@setOnClickListener
            } else
                if (!NetworkStateHelper.isNetworkAvailable()) {
                    context.toast(R.string.sys_network_unavailable)
                    return@setOnClickListener
                }
            // check inner rec permission
            if (!RecordManager.innerIsReady() && RecordManager.supportInnerRecord()) {
                val i = Intent(context, TransActivity::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.putExtra(TransActivity.KEY_GET_SRC_PERMISSION, true)
                context.startActivity(i)
                return@setOnClickListener
            }

            // analysis
            LUDPEvents.actionLang(
                context,
                LUDPEvents.Category.SmallPage,
                LUDPEvents.Action.StartClick,
                EventProcessor.srcLang,
                EventProcessor.tarLang
            )
            Cache.gStartTransTS = System.currentTimeMillis()

            // start trans
            EventManager.postEvent(TranslateStart, context)
        }

        // Sets up the mic icon and its start action before any status event arrives.
        changeStopAction(false)

        // Captured by the touch lambda, so they keep the last raw position between events of one
        // drag.
        var mLastX = 0f
        var mLastY = 0f
        mView.findViewById<DispatchView>(R.id.dv_float).setOnDispatchTouch {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    mLastX = it.rawX
                    mLastY = it.rawY
                    // Outside Working, a press only records the start point. In Working the press
                    // calls show(), which returns to WorkingWithMenu and restores the background.
                    if (mStatus != FloatStatus.Working) {
                        return@setOnDispatchTouch true
                    }
                    show()
                }
                MotionEvent.ACTION_MOVE -> {
                    // move freely inside the action range, outside it only back toward the center
                    mWindowLayoutParams.apply {
                        val x = (it.rawX - mLastX)
                        val y = (it.rawY - mLastY)

                        // An axis moves while its offset is inside the range, or when the step
                        // points back toward the center. Example: mXOffset 90, x 85 and a +10 step
                        // give 95; a further +10 is ignored, since 95 ≥ 90 and 10·95 > 0; a −10
                        // step moves back to 85.
                        if (abs(mWindowLayoutParams.x)<mXOffset || x * mWindowLayoutParams.x < 0 ) {
                            mWindowLayoutParams.x += x.toInt()
                        }
                        if (abs(mWindowLayoutParams.y)<mYOffset || y * mWindowLayoutParams.y < 0) {
                            mWindowLayoutParams.y += y.toInt()
                        }
                    }
                    mWindowManager.updateViewLayout(mView, mWindowLayoutParams)

                    // Updated even when a step was ignored, so blocked movement does not build up
                    // and jump once the window is back in range.
                    mLastX = it.rawX
                    mLastY = it.rawY
                }
            }
            false
        }
    }

    private fun initReg() {
        // When the result is final, mLastStr equals tar, so only the current line changes.
        // Example: final "Hello" shows on the current line; the next interim "How" puts "Hello" on
        // the last line and "How" on the current one.
        XUIManager.regResultEvent(_TAG) { _, tar, isFinal, _ ->
            // a final result becomes the last line
            if (isFinal) {
                mLastStr = tar
            }
            if (mLastStr != tar) {
                mView.findViewById<TextView>(R.id.tv_float_last_str).textOrEmptyHide(mLastStr)
            }
            mView.findViewById<TextView>(R.id.tv_float_cur_str).textOrEmptyHide(tar)
            mView.findViewById<NoFocusScrollView>(R.id.sv_cur_str).fullScroll(View.FOCUS_DOWN)
            mView.findViewById<TextView>(R.id.tv_float_cur_str).setAutoBottomText()
        }
        // Start, pause and complete events map to WorkingWithMenu, Stop and Saved. Every listener
        // uses _TAG so that release() can remove them together.
        EventManager.addOnTranslateStart(_TAG) {
            changeStatus(FloatStatus.WorkingWithMenu)
        }
        EventManager.addOnTranslatePause(_TAG) {
            changeStatus(FloatStatus.Stop)
        }
        EventManager.addOnTranslateComplete(_TAG) {
            changeStatus(FloatStatus.Saved)
        }
        EventManager.addOnTransLangChanged(_TAG) {
            // The pair holds the source language label first and the target label second.
            mView.findViewById<TextView>(R.id.tv_float_src).text = it.first
            mView.findViewById<TextView>(R.id.tv_float_tar).text = it.second
        }
    }

    fun show() {
        // Restarts a pending background-hide count, so the background stays up for the full count
        // after the window is shown.
        mHideBGCount = 0
        if (mView.visibility == View.GONE) {
            // Set only on a GONE-to-visible change, so repeated show() calls do not shorten the
            // duration that hide() reports.
            mShowTs = System.currentTimeMillis()
        }
        mView.visibility = View.VISIBLE
        // Only Working, whose background was auto-hidden, switches back to the menu view; Stop and
        // Saved keep their buttons.
        if (mStatus == FloatStatus.Working) {
            changeStatus(FloatStatus.WorkingWithMenu)
        }
    }

    fun hide() {
        if (mIsCreate) {
            if (mView.visibility == View.VISIBLE) {
                if (mShowTs != 0L) {
                    // Reports whole seconds, e.g. 4,700 ms becomes 4. Nothing is reported if the
                    // view was already hidden.
                    val ts = System.currentTimeMillis() - mShowTs
                    TranslatorAnalysis.floatView(context, (ts / 1000).toInt())
                }
            }
            mView.visibility = View.GONE
        }
    }

    fun release() {
        // mIsCreate is left set here; reset() clears it after calling this.
        if (!mIsCreate) return
        mView.visibility = View.GONE
        XUIManager.unRegResultEvent(this._TAG)
        EventManager.removeTagEvents(this._TAG)
        mWindowManager.removeView(mView)
    }

    /**
     * Replaces the stop button's icon and click listener. doStop is captured, so the button keeps
     * this meaning until the next call: changeStatus passes true for WorkingWithMenu and false for
     * Stop and Ready.
     */
    private fun changeStopAction(doStop: Boolean) {
        mView.findViewById<ImageView>(R.id.img_float_func_stop)
            .setImageResource(if (doStop) R.drawable.btn_stop else R.drawable.btn_mic)
        mView.findViewById<ImageView>(R.id.img_float_func_stop).setOnClickListener {
            if (!TransActivity.checkRecPermAutoRec(context)) {
                return@setOnClickListener
            } else
                if (!NetworkStateHelper.isNetworkAvailable()) {
                    context.toast(R.string.sys_network_unavailable)
                    return@setOnClickListener
                }

            // analysis
            if (!doStop) {
                Cache.gStartTransTS = System.currentTimeMillis()
                LUDPEvents.actionLang(
                    context,
                    LUDPEvents.Category.SmallPage,
                    if (mStatus == FloatStatus.Stop) LUDPEvents.Action.ContinueClick else LUDPEvents.Action.StartClick,
                    EventProcessor.srcLang,
                    EventProcessor.tarLang
                )
            } else {
                // Example: a start time two minutes earlier reports "120". A start time of 0, left
                // by a completion or an earlier pause, skips the report.
                val dur = (System.currentTimeMillis() - Cache.gStartTransTS)
                if (Cache.gStartTransTS > 0 && dur > 0) {
                    LUDPEvents.actionPair(
                        context,
                        LUDPEvents.Category.SmallPage,
                        LUDPEvents.Action.PauseClick,
                        LUDPEvents.ParamKey.time,
                        (dur / 1000).toString()
                    )
                }
                Cache.gStartTransTS = 0
            }

            // Only posts the event; the status and icon change when the matching listener from
            // initReg calls changeStatus.
            EventManager.postEvent(if (doStop) TranslatePause else TranslateStart, context)
        }
    }

    private fun changeStatus(status: FloatStatus, forceRefresh: Boolean = false) {
        // Every real change cancels the background-hide count first, so a tick still pending from
        // WorkingWithMenu ends the loop instead of switching to Working later.
        if (forceRefresh || status != mStatus) {
            mStatus = status
            cancelHideBGCounting()
            when (mStatus) {
                FloatStatus.Hide -> mView.showOrHide(false)
                FloatStatus.Ready -> showReady()
                FloatStatus.WorkingWithMenu -> {
                    changeFloatBG(true)
                    mView.findViewById<TextView>(R.id.tv_float_func_complete).showOrHide(true)
                    mView.findViewById<RelativeLayout>(R.id.rl_float_ready).showOrHide(false)
                    mView.findViewById<RelativeLayout>(R.id.rl_float_content).showOrHide(true)
                    changeStopAction(true)
                    // The count is restarted with each entry into WorkingWithMenu, so the
                    // transparent look follows only after text has been on screen for a while.
                    startHideBGCounting()
                }
                // Only the look changes, to transparent bars and no-background text colors;
                // buttons and content keep the visibility they had.
                FloatStatus.Working -> changeFloatBG(false)
                FloatStatus.Stop -> {
                    changeFloatBG(true)
                    mView.findViewById<TextView>(R.id.tv_float_func_complete).showOrHide(true)
                    changeStopAction(false)
                }
                FloatStatus.Saved -> {
                    // show the saved tip only when there was some text
                    val hasStr =
                        !(mView.findViewById<TextView>(R.id.tv_float_last_str).text.isBlank()
                                && mView.findViewById<TextView>(R.id.tv_float_cur_str).text.isBlank())
                    showReady(hasStr)

                    // Text and mLastStr are cleared after hasStr is read, so the next session
                    // starts with empty lines.
                    mLastStr = ""
                    mView.findViewById<TextView>(R.id.tv_float_cur_str).textOrEmptyHide("")
                    mView.findViewById<TextView>(R.id.tv_float_last_str).textOrEmptyHide("")
                    mView.findViewById<ImageView>(R.id.img_float_func_stop).showOrHide(false)
                }
            }
        }
    }

    /**
     * Shows the ready panel in place of the content and function buttons. With a toast, it waits
     * TOAST_KEEP_MSEC; if the status is still Saved, it fades the toast over 200 ms and then moves
     * to Ready.
     */
    private fun showReady(withToast: Boolean = false) {
        changeStopAction(false)
        mView.findViewById<ImageView>(R.id.img_float_func_stop).showOrHide(false)
        mView.findViewById<TextView>(R.id.tv_float_func_complete).showOrHide(false)
        mView.findViewById<RelativeLayout>(R.id.rl_float_content).showOrHide(false)

        mView.findViewById<RelativeLayout>(R.id.rl_float_ready).showOrHide(true)
        mView.findViewById<TextView>(R.id.tv_float_ready_toast).showOrHide(withToast)

        if (withToast) {
            mView.postDelayed({
                if (mStatus == FloatStatus.Saved) {
                    mView.findViewById<TextView>(R.id.tv_float_ready_toast)
                        .fade(200, false) {
                            changeStatus(FloatStatus.Ready)
                        }
                }
            }, TOAST_KEEP_MSEC)
        }
    }

    private fun TextView.setAutoBottomText() {
    }

    /**
     * Counted seconds, a flag that a one-second tick is pending, and a cancel flag that the next
     * tick reads and clears.
     */
    var mHideBGCount = 0
    var mHideBGCounting = false
    var mHideBGCountCancelSign = false

    /**
     * Example with text shown the whole time: the call makes the count 1, the tick after 1 s makes
     * it 2, and the tick after 2 s makes it 3, which reaches AUTO_HIDE_BG_SECOND and switches to
     * Working. If a tick is already pending, a fresh call only resets the count and lets that tick
     * carry on.
     */
    private fun startHideBGCounting(autoRun: Boolean = false) {
        ZInfoRecorder.e("FLOAT-HIDE-BG", "autoRun:$autoRun, cnt:$mHideBGCount, cting:$mHideBGCounting, sign:$mHideBGCountCancelSign")
        if (!autoRun) {
            mHideBGCount = 0
            mHideBGCountCancelSign = false
        }
        if (mHideBGCountCancelSign) {
            mHideBGCount = 0
            mHideBGCounting = false
            mHideBGCountCancelSign = false
            return
        }
        if (mHideBGCounting) return

        mHideBGCounting = true

        if (++mHideBGCount >= AUTO_HIDE_BG_SECOND) {
            mHideBGCount = 0
            mHideBGCounting = false
            hideWorkingBG()
        } else {
            mView.postDelayed({
                // no text yet: don't count this second
                if (mView.findViewById<TextView>(R.id.tv_float_last_str).text.isEmpty()
                    && mView.findViewById<TextView>(R.id.tv_float_cur_str).text.isEmpty()) {
                    // Takes back the second counted before this tick, so the countdown does not
                    // advance while both lines are empty.
                    mHideBGCount -= 1
                }
                mHideBGCounting = false
                this.startHideBGCounting(true)
            }, 1000)
        }
    }

    private fun cancelHideBGCounting() {
        // Read by the next pending tick, which then resets and stops the loop. A fresh
        // startHideBGCounting(false) clears it first.
        mHideBGCountCancelSign = true
        mHideBGCount = 0
    }


    private fun hideWorkingBG() {
        // Goes through changeStatus, so this also sets the cancel flag; with no tick pending, that
        // flag stays set until the next counting start.
        changeStatus(FloatStatus.Working)
    }

    private fun changeFloatBG(show: Boolean) {
        // The bars switch between shown and transparent rather than hidden, and the stop button is
        // always made visible here.
        mView.findViewById<LinearLayout>(R.id.ll_float_function_bar).showOrTransparent(show)
        mView.findViewById<View>(R.id.v_float_line).showOrTransparent(show)
        mView.findViewById<LinearLayout>(R.id.ll_float_bottom).showOrTransparent(show)
        mView.findViewById<ImageView>(R.id.img_float_func_stop).showOrHide(true)

        mView.findViewById<TextView>(R.id.tv_float_last_str).setTextColor(context.resources.getColor(
            if (show) R.color.text_content else R.color.text_float_no_bg_n_last, null))
        // Both lines get the same t22sp size in both looks; only their colors depend on the
        // background.
        val textSize = context.resources.getDimension(R.dimen.t22sp)
        mView.findViewById<TextView>(R.id.tv_float_last_str).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

        mView.findViewById<TextView>(R.id.tv_float_cur_str).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        mView.findViewById<TextView>(R.id.tv_float_cur_str).setTextColor(context.resources.getColor(
            if (show) R.color.text_content_highlight else R.color.text_float_no_bg_n_cur, null))


        if (show) {
            mView.findViewById<RelativeLayout>(R.id.rl_float_bg).setBackgroundResource(R.drawable.float_bg_rnd)
        } else {
            mView.findViewById<RelativeLayout>(R.id.rl_float_bg).setBackgroundColor(Color.TRANSPARENT)
        }
    }


    enum class FloatStatus {
        Hide, Ready, WorkingWithMenu, Working, Stop, Saved
    }

    /**
     * Forces a redraw even when the mapped status equals the current one. IDLE and READY both map
     * to Ready, TRANSLATING maps to WorkingWithMenu, and any other HomeView status is ignored.
     */
    fun setStatus(status: HomeView.Status) {
        when(status) {
            HomeView.Status.IDLE -> changeStatus(SystemFloatView.FloatStatus.Ready, true)
            HomeView.Status.READY -> changeStatus(FloatStatus.Ready, true)
            HomeView.Status.TRANSLATING -> changeStatus(FloatStatus.WorkingWithMenu, true)
            else -> {
            }
        }
    }

    companion object {
        /**
         * Number of counted one-second ticks before the working background hides, and how long the
         * saved toast stays before it fades.
         */
        private const val AUTO_HIDE_BG_SECOND = 3
        private const val TOAST_KEEP_MSEC: Long = 1500
    }
}
