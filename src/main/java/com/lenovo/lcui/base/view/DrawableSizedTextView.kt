package com.lenovo.lcui.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose compound drawables are drawn at the height of its text.
 */
class DrawableSizedTextView(ctx: Context, attrs: AttributeSet? = null) : AppCompatTextView(ctx, attrs) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val size = lineHeight
        compoundDrawablesRelative.forEach { it?.setBounds(0, 0, size, size) }
    }
}
