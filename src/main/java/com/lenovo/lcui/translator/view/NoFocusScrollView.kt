package com.lenovo.lcui.translator.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class NoFocusScrollView(ctx: Context, attrs: AttributeSet) : ScrollView(ctx, attrs) {

    // Lets the scroll view handle the event but reports it as not consumed.
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        super.onTouchEvent(ev)
        // On ACTION_DOWN, false lets the rest of that gesture reach the parent.
        return false
    }

}
