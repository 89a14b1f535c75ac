/*
 * Shows saved translation records as a scrolling list with date headers, a floating date tip and a
 * long-press menu for copying, sharing and deleting. On attach it inflates its layout, wires the
 * RecyclerView to mAdapter and loads records with freshData. freshData fills mDatas and the
 * per-key header flags in mShowTimeArr, which VH.load reads. A long press stores the record in
 * clickInfo and shows popView, whose buttons act on that stored record. EventManager callbacks
 * clear or reload the list when records change elsewhere.
 */
package com.lenovo.lcui.translator.view

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lenovo.lcui.base.components.addNew
import com.lenovo.lcui.base.components.NoHashArrayMap
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.analysis.LUDPEvents
import com.lenovo.lcui.base.view.SmartVH
import com.lenovo.lcui.base.view.loadViewByLayoutRes
import com.lenovo.lcui.base.view.showOrHide
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.lehome.io
import com.lenovo.lcui.lehome.ui
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.EventManager
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.storage.FileListManager
import com.lenovo.lcui.translator.storage.MessageInfo
import com.lenovo.lcui.translator.storage.getTimeHeaderYMDhms
import com.lenovo.lcui.translator.storage.getTimeListYMDhms
import com.lenovo.lcui.translator.ui.ListContentActivity
import com.lenovo.lcui.translator.ui.dialog.SimpleDialog

import kotlinx.android.synthetic.main.list_content.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class ListContentVH(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs),
    CoroutineScope by MainScope() {
    /**
     * The record the popup menu acts on; it is set on each long press before the popup is shown,
     * so it is null until the first one.
     */
    var clickInfo: MessageInfo? = null

    /**
     * Root returned by inflating list_content into this view in initView; with a non-null root
     * that is this view itself.
     */
    lateinit var mView: View

    /**
     * Posted with a delay when scrolling stops and removed again as soon as a new scroll state
     * arrives, so the tip stays while the user keeps scrolling.
     */
    private val mHideTagRab = Runnable {
        tv_time_tip.showOrHide(false)
    }
    /**
     * Shows the date tip during a drag or fling, but only when at least one record exists.
     */
    private val mShowTagRab = Runnable {
        if (mDatas.size > 0) {
            tv_time_tip.showOrHide(true)
        }
    }

    /**
     * Built on the first long press; its buttons read clickInfo at tap time, so they act on the
     * record of the latest long press.
     */
    private val popView by lazy {
        PopupWindow(
            loadViewByLayoutRes(R.layout.popup_record_action),
            context.resources.getDimensionPixelSize(R.dimen.g37),
            context.resources.getDimensionPixelSize(R.dimen.g12h)
        ).apply {
            contentView.findViewById<View>(R.id.pop_btn_copy).setOnClickListener {
                clickInfo?.let { it1 -> copyAction(it1) }
            }
            contentView.findViewById<View>(R.id.pop_btn_share).setOnClickListener {
                clickInfo?.let { it1 -> shareAction(it1) }
            }
            contentView.findViewById<View>(R.id.pop_btn_delete).setOnClickListener {
                clickInfo?.let { it1 -> deleAction(it1) }
            }
            isOutsideTouchable = true // 设置外部可点击
        }
    }

    /**
     * Row holder; load rebinds the texts and replaces the click and long-click listeners each time
     * a row is bound.
     */
    inner class VH(val parent: ViewGroup) :
        SmartVH<MessageInfo>(parent, R.layout.item_list_main) {
        val tv_Timer: TextView by lazy { view(R.id.tv_time) }
        val sourctTv: TextView by lazy { view(R.id.title) }
        val itemTv: TextView by lazy { view(R.id.item_tv) }
        val timeTv: TextView by lazy { view(R.id.record_item_tv) }
        fun load(data: String, info: MessageInfo) {
            val timeStr = info.createTime.getTimeHeaderYMDhms()
            // getValue throws if data has no entry, so freshData must have flagged every key in
            // mDatas before any row binds.
            if (mShowTimeArr.getValue(data)) {
                tv_Timer.visibility = View.VISIBLE
            } else {
                tv_Timer.visibility = View.GONE
            }
            tv_Timer.text = timeStr
            sourctTv.text = info.srcAbs
            itemTv.text = info.tagAbs
            val timeList = info.createTime.getTimeListYMDhms()
            // The duration is divided by 1000 before formatting, so 3725000 becomes 3725 seconds
            // and shows as 01:02:05.
            timeTv.text = "${timeList}  ${secToTime(info.timeLong.toInt() / 1000)}"
            ZInfoRecorder.v("item_click", data)
            itemView.setOnClickListener {
                LUDPEvents.actionEvent(context, LUDPEvents.Category.HistoryPage, LUDPEvents.Action.ItemClick)
                val intent = Intent(itemView.context, ListContentActivity::class.java)
                // putExtra needs info to be Parcelable or Serializable; the record reaches
                // ListContentActivity under the key JSON.
                intent.putExtra("JSON", info)
                parent.context.startActivity(intent)
                // Passing 0 and 0 turns off the transition animation, and only when this view's
                // context is an Activity.
                if (context is Activity) {
                    (context as Activity).overridePendingTransition(0, 0)
                }
            }
            // Returning true consumes the long press so no click follows; the row background stays
            // at full alpha until the popup's dismiss listener sets it back to 0.4.
            itemView.setOnLongClickListener {
                it.findViewById<ImageView>(R.id.img_i_records_bg).alpha = 1f
                longAcitonShowView(info, it)
                true
            }
        }
    }

    /**
     * Splits whole seconds into parts: 3725 gives hour 1, minute 62 % 60 = 2 and second 5, shown
     * as 01:02:05. Hours do not wrap, so 90000 seconds show as 25:00:00.
     */
    private fun secToTime(time: Int): String {
        val hour = time / 3600
        val minute = time / 60 % 60
        val second = time % 60
        return "${unitFormat(hour)}:${unitFormat(minute)}:${unitFormat(second)}"
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 becomes 07; values of 10 and above and negative values
     * are printed as they are.
     */
    private fun unitFormat(i: Int): String {
        val retStr: String
        if (i >= 0 && i < 10) retStr = "0" + Integer.toString(i) else
            retStr = "" + i
        return retStr
    }

    /**
     * The content is measured first because it has no size before its first show. x = row width −
     * popup width − 100 puts the popup's right edge 100 px left of the row's right edge, e.g. 1000
     * − 300 − 100 = 600. The −10 lifts the popup 10 px.
     */
    private fun longAcitonShowView(info: MessageInfo, tView: View) {
        // Must be set before the popup shows, because its buttons read it when tapped.
        clickInfo = info
        // 展示悬浮框
        popView.contentView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        // 扣掉这个边距
        val x = tView.width - popView.contentView.measuredWidth - 100

        // 计算相对于body的位置
        popView.showAsDropDown(tView, x, -10)
        // Registered on every long press, replacing the previous listener, so alpha 0.4 goes back
        // on the row that opened this popup.
        popView.setOnDismissListener {
            tView.findViewById<ImageView>(R.id.img_i_records_bg).alpha = 0.4f
        }
    }

    private fun ensureDelete(item: MessageInfo) {
        context.run {
            SimpleDialog(this).apply {
                header("")
                content(R.string.delete_msg)
                applyStrId(R.string.item_delete)
                cancelStrId(R.string.cancel_btn)
                applyCB {
                    // 删除数据
                    popView.dismiss()
                    FileListManager.Message.delMessage(this@run, "${item.createTime}")
                    EventManager.postEvent(EventManager.Event.RecordRemove)
                    // 提示
                    toast(R.string.notify_deleted)
                }
                cancelCB {

                }
                show()
            }
        }
    }

    /**
     * Closes the popup, then asks for confirmation. Only the apply button deletes the record,
     * which is keyed by its createTime as a string, and posts RecordRemove.
     */
    private fun deleAction(item: MessageInfo) {
        popView.dismiss()

        context.run {
            SimpleDialog(this).apply {
                header("")
                content(R.string.delete_msg)
                applyStrId(R.string.confirm_btn)
                cancelStrId(R.string.cancel_btn)
                applyCB {
                    // 删除数据
                    FileListManager.Message.delMessage(this@run, "${item.createTime}")
                    EventManager.postEvent(EventManager.Event.RecordRemove)
                    // 提示
                    toast(R.string.notify_deleted)
                }
                cancelCB {

                }
                show()
            }
        }
    }

    /**
     * Reads the record's text file inside io, joins mTextStr with newlines and puts the result on
     * the clipboard; the toast is shown through ui.
     */
    private fun copyAction(item: MessageInfo) {
        // 复制
        popView.dismiss()
        // 复制全部#需要去取文件信息
        io {
            mTextStr.addNew(RecordManager.readTxtFile(context, item.contentPath))
            // reduceRight joins from the end, so [a, b, c] gives a\nb\nc; it throws on an empty
            // list.
            mTextStr.reduceRight { s, acc -> "$s\n$acc" }.run {
                val clipboardManager =
                    context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(
                    ClipData.newPlainText(
                        "Label",
                        this
                    )
                )
                ui {
                    context.toast(context.getString(R.string.copyall_toast))
                }
            }
        }
    }

    /**
     * Does the same read and join as copyAction, but hands the text to a system chooser as a
     * plain-text ACTION_SEND, started inside ui.
     */
    private fun shareAction(item: MessageInfo) {
        // 分享
        popView.dismiss()
        // 先去取文件信息
        io {
            mTextStr.addNew(RecordManager.readTxtFile(context, item.contentPath))
            mTextStr.reduceRight { s, acc -> "$s\n$acc" }.run {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share")
                shareIntent.putExtra(Intent.EXTRA_TEXT, this)
                ui {
                    context.startActivity(Intent.createChooser(shareIntent, "share"))
                }
            }
        }
    }

    /**
     * Inflates list_content into this view, which the synthetic references such as tv_time_tip and
     * rv_records need, then sets up the adapter and scroll listener and loads the data.
     */
    fun initView() {
        mView =
            LayoutInflater.from(context).inflate(R.layout.list_content, this)
        mView.rv_records.layoutManager = LinearLayoutManager(context)
        mView.rv_records.adapter = mAdapter

        // 1000 ms fade; the same value delays hiding the date tip once scrolling stops.
        rv_records.setScrollBarFadeDuration(1000)

        rv_records.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 获取当前
                val layoutManager = (recyclerView.layoutManager as? LinearLayoutManager)
                // Without a LinearLayoutManager the offset falls back to 0.
                val offset = layoutManager?.findFirstVisibleItemPosition() ?: 0
                // NO_POSITION means no item is visible, so the tip is hidden.
                if (offset == RecyclerView.NO_POSITION) {
                    tv_time_tip.showOrHide(false)
                    return
                }
                // Keys must be numeric strings, because the tip parses the key of the first
                // visible row as a Long time.
                val time = mDatas.keyAt(offset)
                tv_time_tip.text = time.toLong().getTimeHeaderYMDhms()
                val off = recyclerView.computeVerticalScrollOffset()
                val rang = recyclerView.computeVerticalScrollRange()
                // Maps scroll progress onto view height: with height 1000, offset 500 and range
                // 4000, rel is 125, and half the scroll extent is added to place the tip.
                val rel = recyclerView.height * off * 1f / rang
                tv_time_tip.y = rel + recyclerView.computeVerticalScrollExtent() / 2
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                ZInfoRecorder.e("onScrollStateChanged", "state:" + newState)
                // Any pending hide is cancelled first, so a new drag or fling keeps the tip
                // visible.
                removeCallbacks(mHideTagRab)
                when (newState) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> post(mShowTagRab)
                    RecyclerView.SCROLL_STATE_SETTLING -> post(mShowTagRab)
                    // When idle, the tip hides after scrollBarFadeDuration, which initView sets to
                    // 1000 ms.
                    RecyclerView.SCROLL_STATE_IDLE ->
                        postDelayed(mHideTagRab, recyclerView.scrollBarFadeDuration.toLong())
                }
            }
        })
        freshData()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Lines gathered through addNew in copyAction and shareAction, then joined into one text.
     */
    val mTextStr = mutableListOf<String>()

    /**
     * Header string of the previous record while freshData walks mDatas; it is reset before each
     * walk.
     */
    var timeStr: String = ""
    /**
     * Per record key, true when that row shows a date header.
     */
    val mShowTimeArr = mutableMapOf<String, Boolean>()
    /**
     * Records keyed by string, read by position through keyAt and valueAt in the adapter and the
     * scroll listener.
     */
    val mDatas = NoHashArrayMap<String, MessageInfo>()
    /**
     * Reloads records and sets the header flags by comparing each record's header string with the
     * one before it, in mDatas order: headers A, A, B give true, false, true.
     */
    fun freshData() {
        timeStr = ""
        mDatas.clear()
        mShowTimeArr.clear()
        mDatas.putAll(FileListManager.Message.loadFileList(context))
        if (mDatas.size > 0) {
            tv_no_content.visibility = View.GONE
        } else {
            tv_no_content.visibility = View.VISIBLE
        }
        mDatas.forEach { (key, value) ->
            val timeHeaderYMDhms = value.createTime.getTimeHeaderYMDhms()
            if (timeStr != timeHeaderYMDhms) {
                timeStr = timeHeaderYMDhms
                mShowTimeArr[key] = true
            } else
                mShowTimeArr[key] = false
        }
        // The adapter reads mDatas directly, so the whole list must be redrawn after the reload.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Each attach runs initView and then initEvents, which inflate the layout and register the
     * EventManager callbacks.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ZInfoRecorder.e("left view", "onAttched")
        initView()
        initEvents()
    }

    private fun initEvents() {
        // A clear empties mDatas and redraws with no rows; a record move reloads everything
        // through freshData.
        EventManager.setOnRecordClear {
            timeStr = ""
            mDatas.clear()
            mAdapter.notifyDataSetChanged()
        }
        EventManager.setOnRecordMove {
            freshData()
        }
    }

    /**
     * Row count and positions come straight from mDatas, so every change to it needs
     * notifyDataSetChanged, as freshData and the clear callback do.
     */
    private val mAdapter = object : RecyclerView.Adapter<VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(parent)

        override fun getItemCount(): Int = mDatas.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.load(mDatas.keyAt(position), mDatas.valueAt(position))
        }
    }
}

const val fadeTime = 1000
