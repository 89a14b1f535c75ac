/*
 * Relative layout that detects two ACTION_DOWN events within 800 ms anywhere inside it, including
 * on its children, and then calls the double-click callback; every event still goes through normal
 * dispatch.
 */
package com.lenovo.lcui.translator.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class DoubleClickView(ctx: Context, attrs: AttributeSet?) : RelativeLayout(ctx, attrs) {

    private val DOUBLE_CLICK_DELAY = 800
    private var mLastClickTs: Long = 0

    private var mDoubleClickCB: () -> Unit = { }

    private var mDoubleEnable = true

    init {
        // An empty click listener makes the layout clickable, so it keeps receiving touch streams.
        setOnClickListener { }
    }

    fun setOnDoubleClickListener(cb: () -> Unit) {
        this.mDoubleClickCB = cb
    }

    fun setDoubleEventEnable(enable: Boolean) {
        mDoubleEnable = enable
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (mDoubleEnable){
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Downs at 1000 and 1500 ms differ by 500, which is within 800, so the
                    // callback fires and the stamp resets to 0, making the next down a first tap.
                    if (System.currentTimeMillis() - mLastClickTs <= DOUBLE_CLICK_DELAY) {
                        mDoubleClickCB()
                        mLastClickTs = 0
                    } else {
                        mLastClickTs = System.currentTimeMillis()
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return super.onTouchEvent(event)
    }

    fun resetDoubleClickTs() {
        mLastClickTs = 0
    }
}
