package com.lenovo.lcui.base.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A ViewHolder that inflates its own item layout; subclasses bind data in load.
 */
open class SmartVH<T>(parent: ViewGroup, layoutId: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {

    open fun load(data: T) {}

    fun <V : View> view(id: Int): V = itemView.findViewById(id)
}
