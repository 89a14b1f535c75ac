/*
 * A RecyclerView that tells a registered callback, during each touch gesture, whether scrolling
 * should be interrupted. It sends true on touch-down. It sends false on release or cancel, and it
 * may send false earlier when the first move of the gesture is mostly horizontal.
 */
package com.lenovo.lcui.translator.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.lenovo.lcui.base.view.ThumbFixedRecyclerView
import kotlin.math.abs

class ZRecyclerView(
    ctx: Context, attrs: AttributeSet? = null
) : ThumbFixedRecyclerView(ctx, attrs) {
    private var mLastX = 0f
    private var mLastY = 0f
    private var mFirstCheck = true

    /**
     * The default does nothing, so touches are still handled when no callback has been set.
     */
    private var mInterruptScrollCallback: (interrupt: Boolean) -> Unit = { _ -> }

    fun setInterruptScrollCB(cb: (interrupt: Boolean) -> Unit) {
        mInterruptScrollCallback = cb
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        var ret = super.onTouchEvent(e)
        when (e?.action) {
            MotionEvent.ACTION_DOWN -> {
                mFirstCheck = true
                mLastX = e.x
                mLastY = e.y
                // Touch-down always reports true; UP, CANCEL, or the first MOVE that passes the
                // check below, reports false.
                mInterruptScrollCallback(true)
                // Returning true on DOWN keeps the later MOVE and UP events of the gesture coming
                // to this view, even if the superclass declined the DOWN.
                ret = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (mFirstCheck) {
                    // Only the first MOVE after DOWN is tested, and horizontal travel must exceed
                    // 1.5 times vertical: dx 30 and dy 15 gives 30 > 22.5, so false is sent, while
                    // dx 20 and dy 15 sends nothing.
                    if (abs(e.x - mLastX) > abs(e.y - mLastY) * 1.5f) {
                        mInterruptScrollCallback(false)
                    }
                    mFirstCheck = false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mInterruptScrollCallback(false)
            }
            else -> {}
        }
        return ret
    }
}
