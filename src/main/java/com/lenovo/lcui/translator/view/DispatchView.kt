/*
 * Plain clickable view that lets a caller see every non-null touch event before normal dispatch,
 * through mOnDispatchTouch.
 */
package com.lenovo.lcui.translator.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class DispatchView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    init {
        // Being clickable makes onTouchEvent consume ACTION_DOWN, so the rest of the gesture keeps
        // arriving here.
        isClickable = true
    }

    var mOnDispatchTouch: (MotionEvent) -> Boolean = { false }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Returning true from the hook consumes the event and skips normal dispatch.
        if (event != null && mOnDispatchTouch(event)) {
            return true
        }
        return super.dispatchTouchEvent(event)
    }

    fun setOnDispatchTouch(dispatchTouch: (MotionEvent) -> Boolean) {
        this.mOnDispatchTouch = dispatchTouch
    }
}
