/*
 * Shows a dialog listing items in a vertical RecyclerView, marking the item passed to show and
 * reporting a tapped item through a callback. The caller supplies how each item is written into
 * its TextView and what happens on a click. Both can be given to the constructor, and the click
 * callback can be replaced later. Tapping a row calls the click callback and then closes the
 * dialog, while back and outside touches are ignored.
 */
package com.lenovo.lcui.translator.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.lcui.base.view.SmartVH
import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.translator.R

class ListSelectorDialog<T>(
    ctx: Context, data: List<T>? = null,
    item: (TextView, T) -> Unit = {_, _->},
    itemClick: (View, T)->Unit = {_, _->}
) {
    private val mDialog: Dialog
    // Holds its own copy of the items, so later changes to the caller's list are not seen until
    // setData is called.
    private val mData: MutableList<T> = mutableListOf()
    private val mTvCancel: TextView
    private val mRv: RecyclerView
    private lateinit var mItemCB: ((View, T)->Unit)
    private lateinit var mItem: ((TextView, T)->Unit)
    private val mAdapter: RecyclerView.Adapter<ListSeletorVH>
    // Compared with equals to decide which row shows the indicator image. When it is null, no row
    // is marked.
    private var mSelected :T? = null
    init {
        data?.let {
            mData.clear()
            mData.addAll(data)
        }
        mDialog = Dialog(ctx, R.style.simple_dialog)
        mDialog.setContentView(R.layout.d_list_sel)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        mTvCancel = mDialog.findViewById(R.id.tv_d_list_sel_cancel)
        mTvCancel.setOnClickListener { dismiss() }
        mRv = mDialog.findViewById<RecyclerView>(R.id.rv_d_list_sel).apply {
            layoutManager = LinearLayoutManager(context)
        }
        mItemCB = itemClick
        mItem = item
        mAdapter = object : RecyclerView.Adapter<ListSeletorVH>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListSelectorDialog<T>.ListSeletorVH {
                return ListSeletorVH(parent)
            }

            override fun getItemCount(): Int {
                return mData.size
            }

            override fun onBindViewHolder(holder: ListSelectorDialog<T>.ListSeletorVH, position: Int) {
                holder.load(mData[position])
            }
        }

    }
    inner class ListSeletorVH(parent: ViewGroup): SmartVH<T>(parent,  R.layout.i_d_list_sel) {
        private val mTv = view(R.id.tv_i_d_list_sel_content) as TextView
        /**
         * Runs on every bind, so a recycled row gets its indicator, text and click listener reset
         * for the item now at its position.
         */
        override fun load(data: T) {
            val view = itemView.findViewById<ImageView>(R.id.img_i_d_list_sel)
            view.showOrHide(data != null && data == mSelected)
            mItem.invoke(mTv, data)
            itemView.setOnClickListener {
                mItemCB.invoke(itemView, data)
                dismiss()
            }
        }

    }

    fun setData(data: List<T>) {
        mData.clear()
        mData.addAll(data)
        // Uses a full refresh, since the whole list is replaced at once.
        mAdapter.notifyDataSetChanged()
    }

    fun itemCB(itemCB: (View, T)->Unit) {
        mItemCB = itemCB
    }

    private fun item(item: (TextView, T)->Unit) {
        mItem = item
    }

    fun cancelCB(cancelCB: () -> Unit) {
        // Replaces the default listener, which only dismissed the dialog. The callback runs after
        // dismissal.
        mTvCancel.setOnClickListener {
            dismiss()
            cancelCB.invoke()
        }
    }

    // Setting the adapter on each show makes the list rebind, so rows reflect the current item
    // newly passed in. mSelected is set before the dialog appears.
    fun show(current: T? = null) {
        mRv.adapter = mAdapter
        mSelected = current
        mDialog.show()
    }

    fun dismiss() {
        mDialog.dismiss()
    }

    fun isShowing():Boolean {
        return mDialog.isShowing
    }
}
