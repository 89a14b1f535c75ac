package com.lenovo.lcui.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The RecyclerView base of the app's own lists.
 */
open class ThumbFixedRecyclerView(ctx: Context, attrs: AttributeSet? = null) : RecyclerView(ctx, attrs)
