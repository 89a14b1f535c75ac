package com.lenovo.lcui.base.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.lenovo.lsf.lenovoid.utility.LenovoUtility

/** Runs the block with the object as receiver and as `it`. */
inline operator fun <T> T.invoke(block: T.(T) -> Unit) = block(this, this)

/** VISIBLE or GONE. */
fun View.showOrHide(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

@JvmName("showOrHideView")
fun showOrHide(view: View, show: Boolean) = view.showOrHide(show)

/** VISIBLE or INVISIBLE: a hidden view keeps its space. */
fun View.showOrTransparent(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.INVISIBLE
}

@JvmName("showOrTransparentView")
fun showOrTransparent(view: View, show: Boolean) = view.showOrTransparent(show)

/** Sets the text and hides the view while the text is empty. */
fun TextView.textOrEmptyHide(text: String) {
    this.text = text
    showOrHide(text.isNotEmpty())
}

/** Fades the view in or out over durationMs, then calls end; a faded-out view is GONE. */
fun View.fade(durationMs: Long, show: Boolean, end: () -> Unit = {}) {
    if (show) {
        alpha = 0f
        showOrHide(true)
    }
    animate().alpha(if (show) 1f else 0f).setDuration(durationMs).withEndAction {
        if (!show) {
            showOrHide(false)
            alpha = 1f
        }
        end()
    }.start()
}

fun Context.getPXByDP(dp: Int) = LenovoUtility.dpToPx(this, dp.toFloat())

/** Inflates the layout into the group. */
fun loadLayoutRes(group: ViewGroup, layoutId: Int): View =
    LayoutInflater.from(group.context).inflate(layoutId, group, true)

/** Inflates the layout on its own, for popups. */
fun View.loadViewByLayoutRes(layoutId: Int): View =
    LayoutInflater.from(context).inflate(layoutId, null)

@JvmName("loadViewByLayoutResOf")
fun loadViewByLayoutRes(view: View, layoutId: Int): View = view.loadViewByLayoutRes(layoutId)

fun Context.toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun Context.toast(msgId: Int) = toast(getString(msgId))

fun String.toast(ctx: Context) = ctx.toast(this)

@JvmName("toastIn")
fun toast(ctx: Context, msg: String) = ctx.toast(msg)

@JvmName("toastIn")
fun toast(ctx: Context, msgId: Int) = ctx.toast(msgId)
