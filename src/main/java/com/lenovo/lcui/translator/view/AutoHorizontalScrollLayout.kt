/*
 * Pages horizontally between three panels, left, centre and right, laid side by side in one
 * horizontal LinearLayout inside a HorizontalScrollView. The panels and their on-arrival callbacks
 * are set first. load() then inserts the panels and, after short posted delays, sizes them from
 * the cached width and height and jumps to the centre. When the finger lifts, the horizontal
 * distance since the press picks the next panel, and each slide smooth-scrolls to that panel,
 * updates mStatus and may call its callback. Code elsewhere can request a slide through
 * postChange, which reaches the most recently constructed instance.
 */
package com.lenovo.lcui.translator.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.view.getPXByDP

/**
 * 水平滑动容器：固定3个子View，分为Left、Centre、Right，支持自动切换Centre和Left或Right的滑动状态
 */
class AutoHorizontalScrollLayout(
    ctx: Context,
    attrs: AttributeSet
) : HorizontalScrollView(ctx, attrs) {

    /**
     * 1 竖屏
     * 2 横屏
     */
    private var mOri = -1

    companion object {
        /**
         * This listener lives in the companion, so every instance shares it. Each instance's init
         * overwrites it, so postChange drives only the most recently constructed layout.
         */
        private var mChangeCB: (Change) -> Unit = {}

        enum class Change {
            LEFT, CENTRE, RIGHT
        }

        /**
         * Exceptions from the listener, including those raised by a slide, are printed and
         * swallowed rather than passed to the caller.
         */
        fun postChange(change: Change) {
            try {
                mChangeCB.invoke(change)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun setOnChangeListener(changeCB: (Change) -> Unit) {
            mChangeCB = changeCB
        }

        /**
         * Panels sit inside mBody, which sits inside this layout, so the method checks a panel's
         * grandparent. Any other view gives null.
         */
        fun getParentLayoutByMember(v: View): AutoHorizontalScrollLayout? {
            var p = v.parent.parent
            if (p is AutoHorizontalScrollLayout) return p
            return null
        }
    }


    var mLeftView: View? = null

    private var mLeftSlided: (View) -> Unit = {}

    private var mCentreSlided: (View) -> Unit = {}

    private var mRightSlided: (View) -> Unit = {}

    var mRightView: View? = null

    var mCentreView: View? = null

    enum class Status {
        Left,
        Centre,
        Right
    }

    /**
     * Holds the panel that the last slide targeted. The release logic reads it to choose the next
     * slide, and setRight leaves it unchanged.
     */
    var mStatus = Status.Centre

    /**
     * 设置左边View
     */
    fun leftView(view: View, onSlided: (View) -> Unit = {}) {
        mLeftView = view
        mLeftSlided = onSlided
    }

    /**
     * 设置右边View
     */
    fun rightView(view: View, onSlided: (View) -> Unit = {}) {
        mRightView = view
        mRightSlided = onSlided
    }

    /**
     * 设置中间View(Core View)
     */
    fun centreView(view: View, onSlided: (View) -> Unit = {}) {
        mCentreView = view
        mCentreSlided = onSlided
    }

    /**
     * This is the scroll view's single child, holding the panels in left, centre, right order. All
     * scroll offsets are measured along it.
     */
    val mBody: LinearLayout by lazy {
        val v = LinearLayout(context)
        v.orientation = LinearLayout.HORIZONTAL
        v
    }

    /**
     * When disabled is true, onInterceptTouchEvent never claims a gesture, so the panels receive
     * the drags themselves.
     */
    fun setInterruptDisabled(disabled: Boolean) {
        mNoInterrupt = disabled
    }

    init {
        // mBody is added here so it exists before load(), which only replaces its contents.
        addView(mBody)
        setOnChangeListener {
            ZInfoRecorder.e("ASL", "changed:$it")
            when (it) {
                Change.LEFT -> slideToLeft()
                Change.CENTRE -> slideToCentre()
                Change.RIGHT -> slideToRight()
            }
        }

    }

    fun load() {

        mBody.removeAllViews()
        // -1 is MATCH_PARENT in both directions.
        mBody.layoutParams = mBody.layoutParams.apply {
            width = -1
            height = -1
        }
        // The order in which the panels are added decides their horizontal positions.
        createLayout()
        fixChildren()

    }

    private var mWidth = 0
    private var mHeight = 0
    private fun createLayout(): LinearLayout {
        return mBody.apply {
            addView(mLeftView)
            addView(mCentreView)
            addView(mRightView)
        }
    }

    override fun requestLayout() {
        super.requestLayout()
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        super.onLayout(changed, l, t, r, b)
        // The size is cached only while it is zero. Later layouts keep the first value until
        // clearTempWH or setConfWindowSizeDp changes it.
        if (mWidth == 0) mWidth = r - l
        if (mHeight == 0) {
            mHeight = b - t

            ZInfoRecorder.e("attach ahsl", "w:$mWidth, h:$mHeight")
            // A first layout that is wider than it is tall is recorded as landscape; otherwise it
            // is recorded as portrait.
            mOri = if (mWidth > mHeight) Configuration.ORIENTATION_LANDSCAPE
            else Configuration.ORIENTATION_PORTRAIT
        }
    }

    fun requestLayoutWithChildren() {
        // fixChildren runs after its delay, so the panel sizes use whatever mWidth and mHeight
        // hold at that time.
        requestLayout()
        fixChildren()
    }

    private fun fixChildren() {
        // The delay lets a layout pass fill mWidth and mHeight first.
        postDelayed({

            ZInfoRecorder.e("ASL", "req? mW:$mWidth, mH:$mHeight")
            mCentreView?.apply {
                layoutParams?.apply {
                    width = mWidth
                    height = mHeight
                }
                // Assigning the params back makes the view request a new layout with the changed
                // size.
                layoutParams = this.layoutParams
            }

            // 左右两侧比中间窄100像素
            mLeftView?.apply {
                layoutParams?.apply {

                    // Example: with mWidth 1080, each side panel is 980 wide, the content is 3040
                    // wide and the centre panel starts at scroll x 980.
                    width = mWidth - 100
                    height = mHeight

                }
                layoutParams = this.layoutParams
            }

            mRightView?.apply {
                layoutParams?.apply {

                    width = mWidth - 100
                    height = mHeight
                }
                layoutParams = this.layoutParams
            }
            // HorizontalScrollView clamps a negative x, so this jumps to the far left before the
            // second delayed step centres the view.
            this.scrollTo((mWidth - 100) * -1, 0)
            postDelayed({
                // toCentre sets mStatus to Centre and calls the centre callback even when no
                // scroll happens.
                toCentre()
                this.scrollTo(w(mLeftView), 0)

            }, 20)
        }, 20)
    }


    var mFrozen: Boolean = false

    override fun computeScroll() {
        // While frozen, a running smooth scroll stops advancing.
        if (mFrozen) return
        super.computeScroll()
    }

    var mLastActionDownX: Float = 0F

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                // Stored so that the release can measure the distance travelled.
                mLastActionDownX = event.x

                super.dispatchTouchEvent(event)
            }
            MotionEvent.ACTION_UP -> {
                // The decision is posted so that it runs after super has handled the UP. Distances
                // are in pixels, and 300 is the swipe threshold. The event is recycled once
                // dispatch returns, so its x is read now.
                val upX = event.x
                postDelayed(
                    {
                        event.run {
                            val x = upX
                            // A positive distance means the finger moved right, which reveals the
                            // left panel. Example: down at 500 and up at 150 gives -350, which
                            // from Centre slides to Right.
                            val distance = x - mLastActionDownX
                            if (distance == 0F) return@postDelayed
                            // From a side panel, only a swipe of more than 300 pixels back toward
                            // the centre leaves it. Any other release re-settles on the same panel
                            // without calling its callback.
                            if (mStatus != Status.Centre) {
                                when {
                                    mStatus == Status.Right && distance > 300F -> {
                                        slideToCentre()
                                    }
                                    mStatus == Status.Left && distance < -300F -> {
                                        slideToCentre()
                                    }
                                    else -> {
                                        slideBack()
                                    }
                                }
                                return@postDelayed
                            }
                            when {
                                distance > 300F -> {
                                    slideToLeft()
                                }
                                distance < -300F -> {
                                    slideToRight()
                                }
                                else -> {
                                    // A short drag from Centre snaps back. Force skips the
                                    // already-centred and scroll-forbidden checks, and no callback
                                    // is made.
                                    slideToCentre(invokeCB = false, force = true)
                                }
                            }
                        }
                    }, 0
                )

                super.dispatchTouchEvent(event)
            }
            else -> super.dispatchTouchEvent(event)
        }
    }

    var mStartX: Float = 0F
    var mStartY: Float = 0F


    override fun onTouchEvent(ev: MotionEvent?): Boolean {

        // While scrolling is forbidden, the event is consumed and the view does not scroll.
        if (mForbidScroll) return true

        return super.onTouchEvent(ev)
    }

    private var mNoInterrupt = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (mNoInterrupt) return false
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * Re-settles on the current panel after a release that did not pass the threshold.
     */
    private fun slideBack() {
        when (mStatus) {
            Status.Left -> {
                slideToLeft(false)
            }
            Status.Centre -> {
                slideToCentre(invokeCB = true, force = true)
            }

            Status.Right -> {

                slideToRight(false)
            }
        }

    }

    private var mForbidScroll: Boolean = false


    fun slideToCentre(
        invokeCB: Boolean = true,
        force: Boolean = false
    ) {
        ZInfoRecorder.e("ASL", "SLIDE C")
        // Without force, a call made while already centred or while scrolling is forbidden does
        // nothing.
        if (mStatus == Status.Centre && !force) return
        if (mForbidScroll && !force) return
        // The centre panel begins right after the left panel, so its left edge is at the left
        // panel's width.
        ZScrollTo(w(mLeftView), 0)

        mStatus = Status.Centre
        ZInfoRecorder.e("ASL", "SLIDE CENTER:$invokeCB")
        // The centre view must be set whenever invokeCB is true, because it is passed with !!.
        if (invokeCB) mCentreSlided.invoke(mCentreView!!)


    }

    private fun toCentre() {
        val lv = w(mLeftView)
        ZInfoRecorder.e("ASL", "LEFT W:$lv")
        scrollTo(lv, 0)
        ZScrollTo(lv, 0)
        mStatus = Status.Centre
        mCentreSlided.invoke(mCentreView!!)
    }

    fun setRight() {
        // Jumps to the right panel at once, with no animation, status change or callback.
        this.scrollTo(w(mLeftView) + w(mCentreView), 0)
        ZScrollTo(w(mLeftView) + w(mCentreView), 0)

    }

    fun slideToRight(
        invokeCB: Boolean = true
    ) {
        ZInfoRecorder.e("ASL", "SLIDE R")
        // Forbidding scroll blocks this slide unconditionally, since there is no force option.
        if (mForbidScroll) return
        // With the 1080 example, the target is 980 + 1080 = 2060, which the scroll view clamps to
        // its maximum of 3040 - 1080 = 1960.
        ZScrollTo(w(mLeftView) + w(mCentreView), 0)

        mStatus = Status.Right
        // This slide runs whatever the current mStatus is. The callback receives the panel through
        // !!, so the panel must be set.
        if (invokeCB) mRightSlided.invoke(mRightView!!)


    }

    fun slideToLeft(invokeCB: Boolean = true) {
        ZInfoRecorder.e("ASL", "SLIDE L")
        if (mForbidScroll) return
        ZScrollTo(0, 0)

        mStatus = Status.Left
        if (invokeCB) mLeftSlided.invoke(mLeftView!!)


    }

    private fun ZScrollTo(x: Int, y: Int) {
        smoothScrollTo(x, y)
    }

    /**
     * Returns 0 for a missing panel or one not yet laid out, so offsets fall back toward the left
     * edge.
     */
    fun w(view: View?): Int {
        if (view == null) return 0
        return view.width
    }

    fun setScrollable(scrollable: Boolean) {
        // Read by onTouchEvent and by every slide.
        mForbidScroll = !scrollable

    }

    fun setOrientation(orientation: Int) {
        // Only records the value; nothing here triggers a new layout.
        if (orientation == mOri) return
        mOri = orientation
    }

    /**
     * Lets the next onLayout cache the size again before requestLayoutWithChildren resizes the
     * panels.
     */
    fun clearTempWH() {
        mWidth = 0
        mHeight = 0
    }

    fun setConfWindowSizeDp(widthDp: Int, heightDp: Int) {
        // Converts dp to pixels through getPXByDP and truncates the result, giving the sizes used
        // by the next fixChildren.
        mWidth = context.getPXByDP(widthDp).toInt()
        mHeight = context.getPXByDP(heightDp).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun hasStatusBar(): Boolean {
        // True while SYSTEM_UI_FLAG_FULLSCREEN is not set in this view's system UI visibility.
        return this.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0
    }
}
