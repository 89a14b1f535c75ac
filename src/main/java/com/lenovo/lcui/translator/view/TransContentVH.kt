/*
 * Holder for one content row that switches its text between a marked style, 16 sp opaque white,
 * and an unmarked style, 14 sp white at alpha 0x44 out of 0xFF.
 */
package com.lenovo.lcui.translator.view

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.lcui.translator.R

/**
 * toInt keeps the ARGB bits, because 0xFFFFFFFF is too large for an Int literal.
 */
const val COLOUR_CONTENT_MARKED = 0xFFFFFFFF.toInt()
const val COLOUR_CONTENT_UNMARK = 0x44FFFFFF

class TransContentVH(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.i_content, parent, false)) {

    /**
     * Looked up once, on first use, and reused for every later rebind.
     */
    private val mTv:TextView by lazy { itemView.findViewById<TextView>(R.id.tv_i_content) }

    fun text(content: String) {
        mTv.text = content
    }

    fun mark() {
        mTv.run {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            setTextColor(COLOUR_CONTENT_MARKED)
        }
    }

    fun unmark(){
        mTv.run {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(COLOUR_CONTENT_UNMARK)
        }
    }

}
