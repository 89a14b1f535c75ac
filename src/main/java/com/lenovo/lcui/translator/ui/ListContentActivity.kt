/*
 * Shows one saved translation record: its text file is read inside the io block, then parsed
 * inside the ui block into mTextMap, where each timed source line is paired with its translation,
 * and listed in a RecyclerView while the record's audio plays through PlayerManager. The activity
 * is PlayerManager's playback listener, and position callbacks move the seek bar, the elapsed time
 * and the highlighted row. A row becomes current once playback reaches mNextItemShowTimeMillsec.
 * Copy and share use the raw lines, delete removes the stored message, and a record with no lines
 * is deleted as soon as it opens.
 */
package com.lenovo.lcui.translator.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lenovo.lcui.base.components.DecryptFile
import com.lenovo.lcui.base.components.FixablePair
import com.lenovo.lcui.base.components.NoHashArrayMap
import com.lenovo.lcui.base.components.PlayAudioManager
import com.lenovo.lcui.base.components.PlayerManager
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.addNew
import com.lenovo.lcui.base.components.analysis.TranslatorAnalysis
import com.lenovo.lcui.base.interfaces.IPlayerManager
import com.lenovo.lcui.base.view.SmartVH
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.lehome.io
import com.lenovo.lcui.lehome.ui
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.components.EventManager
import com.lenovo.lcui.translator.components.RecordManager
import com.lenovo.lcui.translator.storage.FileListManager
import com.lenovo.lcui.translator.storage.MessageInfo
import com.lenovo.lcui.translator.storage.getTimeListYMDhms
import com.lenovo.lcui.translator.ui.dialog.SimpleDialog

import java.util.ArrayList

@Suppress("MemberVisibilityCanBePrivate")
class ListContentActivity : DryMainActivity(), IPlayerManager.PlaybackInfoListener {
    /**
     * Index of the row shown as current. It is set by changeDataPoi and reset to 0 by resetStatus.
     */
    var dataPoi = 0
    /**
     * Playback time in milliseconds at which onPositionChanged next recomputes the current row.
     */
    var mNextItemShowTimeMillsec = 0

    /**
     * Counts play taps that leave the player playing. The total is reported and cleared in
     * onDestroy.
     */
    private var mPlayTapCount = 0
    var mPlayerDurationSeconds = 0

    var mediaPlayer: PlayerManager = PlayerManager
    val mTextStr: MutableList<String> = ArrayList()
    /**
     * Keyed by each line's start time in milliseconds. first holds the source text, and second
     * holds the translation filled in from the following odd line.
     */
    val mTextMap: NoHashArrayMap<Int, FixablePair<String, String>> = NoHashArrayMap()
    /**
     * Turned off when start times in the file ever decrease. This stops row-tap seeking and
     * automatic highlighting, and checkItem then shows every row enabled.
     */
    private var mTapForScrollEnabled = true
    private val mRecordAdapter = object : RecyclerView.Adapter<RecordsContentVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordsContentVH {
            return RecordsContentVH(parent)
        }

        override fun getItemCount(): Int {
            return mTextMap.size
        }

        override fun onBindViewHolder(holder: RecordsContentVH, position: Int) {
            holder.load(mTextMap[position])
            // Marks only the row at dataPoi, so a change to dataPoi needs notifyDataSetChanged to
            // show.
            holder.checkItem(position == dataPoi)
        }
    }

    @Suppress("PrivatePropertyName")
    companion object {
        const val KEY_JSON = "JSON"
        const val KEY_ARRAY = "DATAARRAY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content)
        // If the extra is missing or of another type, this cast throws.
        val messageInfo: MessageInfo = intent.getSerializableExtra(KEY_JSON) as MessageInfo
        findViewById<TextView>(R.id.tv_title_time).text = messageInfo.createTime.getTimeListYMDhms()
        // timeLong is in milliseconds. For example, 125000 gives 125 seconds, shown as "02:05".
        findViewById<TextView>(R.id.endTime).text = secToTime(messageInfo.timeLong.toInt() / 1000)
        io {
            mTextStr.addNew(RecordManager.readTxtFile(this@ListContentActivity, messageInfo.contentPath))
            ui {
                var temp = 0
                var currentValue = 0
                // Even lines hold "time:source", odd lines hold the translation of the preceding entry
                for (i in mTextStr.indices) {
                    if (1 == i % 2) {
                        // For example, lines "0:hello", "bonjour", "1500:bye" make keys 0 and
                        // 1500, and "bonjour" becomes key 0's translation.
                        mTextMap.getValue(currentValue)?.second = mTextStr[i]
                    } else {
                        // limit = 2 keeps any further colons inside the source text. Each even
                        // line must start with an integer and a colon, or toInt or s[1] throws.
                        val s = mTextStr[i].split(":", limit = 2)
                        currentValue = s[0].toInt()
                        // temp holds the largest start time seen so far, so any drop is caught.
                        if (temp <= currentValue)
                            temp = currentValue
                        else
                            mTapForScrollEnabled = false
                        mTextMap.put(currentValue, FixablePair(s[1], ""))
                    }
                }
                // An empty record is removed from storage and announced, and the screen closes
                // before any audio is loaded.
                if (mTextMap.isEmpty()) {
                    FileListManager.Message.delMessage(this@ListContentActivity,messageInfo.createTime.toString())
                    EventManager.postEvent(EventManager.Event.RecordRemove)
                    finish()
                    return@ui
                }
                mNextItemShowTimeMillsec = mTextMap[0].first
                ZInfoRecorder.e("PLAYER", "INIT WAV FILE")
                // Audio is loaded only after parsing, once a first start time exists.
                mediaPlayer.loadMedia(this@ListContentActivity, messageInfo.wavPath)
                mRecordAdapter.notifyDataSetChanged()
            }
        }
        findViewById<RecyclerView>(R.id.rv_content).apply {
            layoutManager = LinearLayoutManager(this@ListContentActivity)
            adapter = mRecordAdapter
        }
        // Registers for the duration, position, state and completion callbacks below.
        mediaPlayer.setPlaybackInfoListener(this)
        findViewById<AppCompatSeekBar>(R.id.seek_ts_audio).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                ZInfoRecorder.v("onProgressChanged", progress.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // seekToProgress returns the new time in milliseconds. Because the next position
                // is at or past it, the current row is recomputed right away.
                mNextItemShowTimeMillsec = mediaPlayer.seekToProgress(seekBar.progress)
            }
        })
        btnAction(messageInfo)
    }

    //将秒专成------->"小时:分:秒"
    private fun secToTime(time: Int): String {
        // For example, 3725 seconds gives hour 1, minute 2 and second 5, so "01:02:05".
        val hour = time / 3600
        val minute = time / 60 % 60
        val second = time % 60

        return if (hour >= 1) {
            "${unitFormat(hour)}:${unitFormat(minute)}:${unitFormat(second)}"
        } else {
            "${unitFormat(minute)}:${unitFormat(second)}"
        }
    }

    // 0 ----> 00
    private fun unitFormat(i: Int): String {
        // Only 0 to 9 gain a leading zero. Negative or larger values print as they are.
        return if (i in 0..9) {
            "0" + Integer.toString(i)
        } else {
            "" + i
        }
    }

    private fun btnAction(messageInfo: MessageInfo) {
        //返回按钮
        findViewById<ImageView>(R.id.btn_content_back).setOnClickListener {
            // The player is released before leaving.
            mediaPlayer.releasePlayer()
            finish()
        }

        findViewById<ImageView>(R.id.btn_copy).setOnClickListener {
            copyAction(messageInfo)
        }
        findViewById<ImageView>(R.id.btn_share).setOnClickListener {
            shareAction(messageInfo)
        }
        findViewById<ImageView>(R.id.btn_content_delete).setOnClickListener {
            deleAction(messageInfo)
        }
        findViewById<ImageView>(R.id.btn_play).setOnClickListener {
            // The icon and the tap count follow isPlaying as it stands after play() returns.
            mediaPlayer.play()
            if (mediaPlayer.isPlaying()) {
                ++mPlayTapCount
                findViewById<ImageView>(R.id.btn_play).setImageResource(R.drawable.btn_stop_large)
            } else {
                findViewById<ImageView>(R.id.btn_play).setImageResource(R.drawable.btn_play)
            }
        }
    }

    private fun deleAction(messageInfo: MessageInfo) {
        SimpleDialog(this).apply {
            header("")
            content(R.string.delete_msg)
            applyStrId(R.string.item_delete)
            cancelStrId(R.string.cancel_btn)
            // Releases the player, deletes the stored message, posts RecordRemove, then closes.
            applyCB {
                mediaPlayer.releasePlayer()
                FileListManager.Message.delMessage(this@ListContentActivity,messageInfo.createTime.toString())
                EventManager.postEvent(EventManager.Event.RecordRemove)
                toast(this@ListContentActivity, R.string.notify_deleted)
                finish()
            }
            cancelCB {}
            show()
        }
    }

    private fun copyAction(messageInfo: MessageInfo) {
        // Joins all raw lines with newlines, times and translations included. Before the read has
        // filled the list, the text is empty.
        val s = mTextStr.joinToString("\n")
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(ClipData.newPlainText("Label", s))
        toast(this, getString(R.string.copyall_toast))
    }

    private fun shareAction(messageInfo: MessageInfo) {
        // Shares the same raw newline-joined text as copyAction, through a chooser.
        val s = mTextStr.joinToString("\n")
        Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "share")
            putExtra(Intent.EXTRA_TEXT, s)
        }.also {
            startActivity(Intent.createChooser(it, "share"))
        }
    }

    /**
     * Binds one entry: the start time in milliseconds, with the source and translation.
     */
    inner class RecordsContentVH(parent: ViewGroup) : SmartVH<Pair<Int, FixablePair<String, String>>>(parent, R.layout.listdetaile_content) {
        val mTvtar: TextView by lazy { view(R.id.tv_tar) as TextView }
        val mTvsrc: TextView by lazy { view(R.id.tv_src) as TextView }
        override fun load(content: Pair<Int, FixablePair<String, String>>) {
            mTvsrc.text = content.second.first.toString()
            mTvtar.text = content.second.second
            // The listener is replaced on each bind so it captures this row's time. Seeking
            // happens only while playing and while tapping is enabled, and it also moves the next
            // trigger time.
            itemView.setOnClickListener {
                if (mTapForScrollEnabled) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(content.first)
                        mNextItemShowTimeMillsec = content.first
                    }
                }
            }
        }

        fun checkItem(b: Boolean) {
            // Disabled means current. It is true only for the current row while tapping is
            // enabled, so with tapping disabled no row is ever marked.
            mTvsrc.isEnabled = !b || !mTapForScrollEnabled
            mTvtar.isEnabled = !b || !mTapForScrollEnabled
        }
    }


    override fun onDurationChanged(duration: Int) {
        mPlayerDurationSeconds = duration / 1000
    }

    override fun onPositionChanged(position: Int, total: Int) {
        // Percent of total. For example, 30000 of 120000 ms gives 25.
        findViewById<AppCompatSeekBar>(R.id.seek_ts_audio).progress = (position * 100 / total)
        // For example, 75000 ms shows as "01:15". Minutes are not wrapped at 60.
        findViewById<TextView>(R.id.startTime).text = String.format("%02d:%02d", position / 1000 / 60, position / 1000 % 60)


        if (mTapForScrollEnabled) {
            // Acts once per crossing. Until the next trigger time is reached, callbacks only move
            // the bar and the clock.
            if (position >= mNextItemShowTimeMillsec) {
                changeDataPoi(mNextItemShowTimeMillsec)
                try {
                    findViewById<RecyclerView>(R.id.rv_content).smoothScrollToPosition(dataPoi)   //平滑滑动
                    mRecordAdapter.notifyDataSetChanged()
                    // The next trigger becomes the start of the row after the current one. Any
                    // exception from the scroll, refresh or this lookup is caught and printed, and
                    // mNextItemShowTimeMillsec then keeps its value.
                    mNextItemShowTimeMillsec = mTextMap[dataPoi + 1].first
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Picks the last row whose start time is at or before the target. With times 0, 1500 and 4000
     * and a target of 2000, that gives index 1. If no row qualifies, it gives 0.
     */
    private fun changeDataPoi(targetTimeMillsec: Int) {
        var i = 0;
        for (p in mTextMap.withIndex()) {
            if (p.value.first <= targetTimeMillsec) {
                i = p.index
            }
        }
        dataPoi = i
    }

    override fun onStateChanged(state: Int) {
        // No state needs handling here
        when (state) {
            PlayAudioManager.PLAYSTATUS0 -> {
            }
            PlayAudioManager.PLAYSTATUS3 -> {
            }
        }
    }

    override fun onPlaybackCompleted() {
        // Below API level N nothing is reset on completion. Otherwise the bar shows full for 300
        // ms before resetStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<AppCompatSeekBar>(R.id.seek_ts_audio).setProgress(100, false)
            Handler(Looper.getMainLooper()).postDelayed({
                resetStatus()
            }, 300)
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 closes the screen without a transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the play taps, clears the count and deletes the temporary file.
        TranslatorAnalysis.recordPlayCount(this, mPlayTapCount)
        mPlayTapCount = 0
        DecryptFile.deleteTMPFile(this)
    }

    private fun resetStatus() {
        findViewById<AppCompatSeekBar>(R.id.seek_ts_audio).setProgress(0, false)
        findViewById<TextView>(R.id.startTime).text = "00:00"
        findViewById<ImageView>(R.id.btn_play).setImageResource(R.drawable.btn_play)
        dataPoi = 0
        // Highlighting then restarts from the first row's time.
        mNextItemShowTimeMillsec = mTextMap[0].first
        mRecordAdapter.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rv_content).scrollToPosition(0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Releases the player after the default back handling.
        mediaPlayer.releasePlayer()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // recreate runs onCreate again, so the text is reread and the media reloaded.
        recreate()
    }


}
