/*
 * Covers saved records: the history pane on TransActivity, playback, copy, share and delete on
 * ListContentActivity, and the helpers IOReader, storage, sendEmail, TransContentVH and EnvConf.
 * saveRecord writes a transcript file, a WAV file and a FileListManager entry, so tests can launch
 * onto known data. rows binds each adapter position into a fresh view, letting assertions read row
 * text without relying on layout. Times are parsed in a fixed US-locale pattern and used both as
 * create times and in file names.
 */
package com.lenovo.lcui.translator

import android.content.ClipboardManager
import android.content.Intent
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.lcui.base.components.IOReader
import com.lenovo.lcui.translator.components.EnvConf
import com.lenovo.lcui.translator.storage.FileListManager
import com.lenovo.lcui.translator.storage.sendEmail
import com.lenovo.lcui.translator.storage.storage
import com.lenovo.lcui.translator.ui.ListContentActivity
import com.lenovo.lcui.translator.ui.TransActivity
import com.lenovo.lcui.translator.view.AutoHorizontalScrollLayout
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RecordsTest : AppHost() {

    /**
     * Parses with Locale.US in the default time zone and returns epoch milliseconds.
     */
    private fun at(date: String) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date)!!.time

    /** A saved session, as RecordManager leaves it: transcript, WAV and list entry. */
    private fun saveRecord(createTime: Long, lines: List<String>, durationMs: Int) {
        val dir = File(app.filesDir, "record").apply { mkdirs() }
        // Writes one entry per line, each ending in a newline; lines alternate between a source
        // prefixed by its start in ms and a colon, and its translation.
        val txt = File(dir, "t$createTime.txt").apply { writeText(lines.joinToString("") { "$it\n" }) }
        // 16 kHz mono 16-bit PCM is 32,000 bytes per second, or 32 per ms, so 3000 ms gives 96,000
        // data bytes.
        val data = durationMs * 32
        // Builds a 44-byte canonical WAV header: the RIFF size (36 + data), a 16-byte fmt chunk
        // with format 1, one channel, 16000 Hz, 32000 bytes per second, block align 2 and 16 bits,
        // then the data chunk size. The samples stay zero.
        val wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        val wavFile = File(dir, "a$createTime.wav").apply { writeBytes(wav.array()) }
        // The title is the first line after its first colon ("1000:one" gives "one") and the
        // second field is the second line; getOrElse gives empty strings for an empty record.
        FileListManager.Message.addMessage(app, StringBuilder(lines.getOrElse(0) { "" }.substringAfter(':')),
            StringBuilder(lines.getOrElse(1) { "" }), txt.path, wavFile.path, createTime, durationMs.toLong())
    }

    private fun history(trans: TransActivity): RecyclerView {
        trans.findViewById<ImageView>(R.id.img_v_centre_to_list).performClick()
        // Lets the pane switch run its posted work before the list is read.
        idle(100)
        return trans.findViewById(R.id.rv_records)
    }

    /** The rows of a list as its adapter binds them. */
    private fun rows(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map { i ->
        @Suppress("UNCHECKED_CAST")
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The unchecked cast lets createViewHolder and bindViewHolder take the adapter's own
        // holder type. Each position gets a new holder, so rows read again after a change reflect
        // the current data.
        a.createViewHolder(rv, a.getItemViewType(i)).also { a.bindViewHolder(it, i) }.itemView
    }

    private fun open(trans: TransActivity, row: Int): ListContentActivity {
        rows(history(trans))[row].performClick()
        val detail = startNext(trans, ListContentActivity::class.java)
        // Either outcome ends the wait: a record with text fills mTextMap, while an empty one
        // closes the screen.
        waitUntil("the transcript") { detail.isFinishing || detail.mTextMap.isNotEmpty() }
        return detail
    }

    private fun threeRecords(): TransActivity {
        // The records are saved out of time order, so the history must sort by create time. The
        // second one has two timed lines and a 6000 ms duration.
        saveRecord(at("2026-11-20 09:30"), listOf("0:bonjour", "hello"), 3000)
        saveRecord(at("2026-12-10 18:05"), listOf("1000:one", "eins", "4000:at 10:30", "um 10:30"), 6000)
        saveRecord(at("2026-12-03 08:00"), listOf("500:early", "früh"), 2000)
        consentGiven()
        return launch()
    }

    @Test
    fun historyListsRecordsNewestFirstUnderMonthHeaders() {
        val trans = threeRecords()
        val panes = trans.findViewById<AutoHorizontalScrollLayout>(R.id.asl_trans)
        // A 350 px drag to the right across the pane layout, followed by an idle that lets the
        // scroll settle.
        panes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 100f, 0))
        val up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400f, 100f, 0)
        panes.dispatchTouchEvent(up)
        up.recycle() // as the system does after dispatch; its next event reuses the object
        // An event obtained right after the recycle may take over the pooled object, so a layout
        // that kept the up event would now see this down event at x 50.
        MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 100f, 0)
        idle(100)
        assertEquals("a swipe to the right opens the history", AutoHorizontalScrollLayout.Status.Left, panes.mStatus)
        val rows = rows(history(trans))
        // Newest first: the titles follow descending create time, not save order.
        assertEquals(listOf("one", "early", "bonjour"), rows.map { it.findViewById<TextView>(R.id.title).text.toString() })
        val headers = rows.map { it.findViewById<TextView>(R.id.tv_time) }
        // Only the first row of each month shows its header, so the two rows that share a month
        // show a single header between them.
        assertEquals(listOf(true, false, true), headers.map { it.visibility == android.view.View.VISIBLE })
        assertEquals("2026年12月", headers[0].text)
        assertEquals("2026年11月", headers[2].text)
        // The row shows the create time followed by the 6000 ms duration as hours, minutes and
        // seconds.
        assertEquals("2026.12.10 18:05  00:00:06", rows[0].findViewById<TextView>(R.id.record_item_tv).text)
    }

    @Test
    fun aRecordPlaysWithSeekBarTimeAndTheCurrentLine() {
        val detail = open(threeRecords(), 0)
        // The end label shows the 6000 ms record length in minutes and seconds.
        assertEquals("00:06", detail.findViewById<TextView>(R.id.endTime).text)
        val lines = detail.findViewById<RecyclerView>(R.id.rv_content)
        assertEquals(2, lines.adapter!!.itemCount)
        // Only the first colon splits off the timestamp, so the source keeps the colon inside its
        // own text.
        assertEquals("at 10:30", rows(lines)[1].findViewById<TextView>(R.id.tv_src).text.toString())

        detail.findViewById<ImageView>(R.id.btn_play).performClick()
        idle(1600)
        // 1.6 s of a 6 s record is about 27 percent, inside the 20..30 window, and the start label
        // truncates to whole seconds.
        assertTrue(detail.findViewById<SeekBar>(R.id.seek_ts_audio).progress in 20..30)
        assertEquals("00:01", detail.findViewById<TextView>(R.id.startTime).text)
        assertEquals(0, detail.dataPoi)
        // The line being played is marked by disabling its source text.
        assertFalse("the line being played is marked", rows(lines)[0].findViewById<TextView>(R.id.tv_src).isEnabled)
        idle(3000)
        assertEquals(1, detail.dataPoi)

        // Tapping the first line seeks back to its 1000 ms start.
        rows(lines)[0].performClick()
        idle(200)
        assertEquals(0, detail.dataPoi)
        assertEquals("00:01", detail.findViewById<TextView>(R.id.startTime).text)

        // Another 6 s runs past the end of the record, after which the seek bar and label reset to
        // zero.
        idle(6000)
        assertEquals("playback ends back at the start", 0, detail.findViewById<SeekBar>(R.id.seek_ts_audio).progress)
        assertEquals("00:00", detail.findViewById<TextView>(R.id.startTime).text)
    }

    @Test
    fun aRecordIsCopiedSharedAndDeleted() {
        val trans = threeRecords()
        val detail = open(trans, 0)
        detail.findViewById<ImageView>(R.id.btn_copy).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        // The copied text is the transcript's lines joined by newlines, without the file's
        // trailing newline.
        assertEquals("1000:one\neins\n4000:at 10:30\num 10:30", clip.getItemAt(0).text)

        detail.findViewById<ImageView>(R.id.btn_share).performClick()
        // Sharing goes through a chooser whose inner intent carries the same text.
        val chooser = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("1000:one\neins\n4000:at 10:30\num 10:30", shared.getStringExtra(Intent.EXTRA_TEXT))

        // Delete asks for confirmation; applying it closes the detail and drops the record from
        // the history list on TransActivity.
        detail.findViewById<ImageView>(R.id.btn_content_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_d_simple_action_apply).performClick()
        assertTrue(detail.isFinishing)
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("early", "bonjour"), rows(trans.findViewById(R.id.rv_records)).map {
            it.findViewById<TextView>(R.id.title).text.toString()
        })
    }

    @Test
    fun aLongPressCopiesOrDeletesFromTheList() {
        val trans = threeRecords()
        val list = history(trans)
        // Row 2 is the oldest record. Its long press opens a popup whose copy button puts the raw
        // transcript on the clipboard.
        rows(list)[2].performLongClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        popup.findViewById<TextView>(R.id.pop_btn_copy).performClick()
        waitUntil("the copied text") { ShadowToast.getTextOfLatestToast() == "Copied" }
        assertEquals("0:bonjour\nhello", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)

        // Row 1 ("early") is deleted after confirmation, leaving the other two in order; rows
        // rebinds, so it sees the change.
        rows(list)[1].performLongClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<TextView>(R.id.pop_btn_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_d_simple_action_apply).performClick()
        assertEquals(listOf("one", "bonjour"), rows(list).map { it.findViewById<TextView>(R.id.title).text.toString() })
    }

    @Test
    fun anEmptyRecordIsRemovedWhenOpenedAndClearAllEmptiesTheList() {
        // The empty record is older, so it sits in row 1, below the one with text.
        saveRecord(at("2026-12-01 10:00"), emptyList(), 1000)
        saveRecord(at("2026-12-02 10:00"), listOf("0:a", "b"), 1000)
        consentGiven()
        val trans = launch()
        val detail = open(trans, 1)
        // Even on the empty record, copy reports Copied. By then the screen is finishing and the
        // record is gone from both the stored list and the adapter.
        detail.findViewById<ImageView>(R.id.btn_copy).performClick()
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        assertTrue(detail.isFinishing)
        assertEquals(1, FileListManager.Message.loadFileList(app).size)
        assertEquals(1, trans.findViewById<RecyclerView>(R.id.rv_records).adapter!!.itemCount)

        // Clear-all, once confirmed, empties both the stored list and the adapter.
        trans.findViewById<TextView>(R.id.tv_clear).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_d_simple_action_apply).performClick()
        assertEquals(0, FileListManager.Message.loadFileList(app).size)
        assertEquals(0, trans.findViewById<RecyclerView>(R.id.rv_records).adapter!!.itemCount)
    }

    @Test
    fun ioReaderReadsLinesOfAnExistingFileOnly() {
        val file = File(app.filesDir, "lines.txt").apply { writeText("first\nsecond\n") }
        val reader = IOReader()
        // openFile returns false for a missing file and true for an existing one.
        assertFalse(reader.openFile(File(app.filesDir, "missing.txt")))
        assertTrue(reader.openFile(file))
        assertEquals("first", runBlocking { reader.readLineString() })
        assertEquals("second", runBlocking { reader.readLineString() })
        // After the last line, readLineString returns null.
        assertNull("the end", runBlocking { reader.readLineString() })
        reader.closeFile()
    }

    @Test
    fun storageAppendsToANamedFile() {
        val name = File(app.filesDir, "logs/session").path
        // storage is an extension on a String receiver. Without a timestamp the path is the name
        // plus "-.txt", and a second call appends to the same file.
        val path = "".storage(name, "a", withTs = false)
        "".storage(name, "b", withTs = false)
        assertTrue(path.endsWith("logs/session-.txt"))
        assertEquals("ab", File(path).readText())
        // With the timestamp on, the name ends in eight digits, a dash and six digits.
        assertTrue("".storage(name, "c").matches(Regex(".*/session-\\d{8}-\\d{6}\\.txt")))
    }

    @Test
    fun mailGoesWithoutAttachmentsOrWithOneOrSeveralThroughTheFileProvider() {
        // A plain host activity whose started intents the shadow records.
        val first = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val a = File(app.filesDir, "a.txt").apply { writeText("a") }
        val b = File(app.filesDir, "b.txt").apply { writeText("b") }
        // A single path is sent as ACTION_SEND, with one FileProvider content URI in EXTRA_STREAM.
        Intent().sendEmail(first, arrayOf("x@example.com"), "subject", "text", arrayOf(a.path))
        val one = shadowOf(first).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, one.action)
        val uri = one.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://lenovo.fileprovider.transition/files/a.txt", uri.toString())

        // Two paths switch the intent to ACTION_SEND_MULTIPLE, with a list of two URIs.
        Intent().sendEmail(first, arrayOf("x@example.com"), "subject", "text", arrayOf(a.path, b.path))
        val several = shadowOf(first).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.action)
        assertEquals(2, several.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)

        // With no attachments the intent is ACTION_SENDTO on a mailto URI.
        Intent().sendEmail(first, arrayOf("x@example.com"), "subject", "text", null)
        val none = shadowOf(first).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, none.action)
        assertEquals("mailto", none.data?.scheme)
    }

    @Test
    fun transcriptLinesAreMarkedLargerAndOpaque() {
        // The holder is built on a bare FrameLayout and queried for its content TextView.
        val holder = com.lenovo.lcui.translator.view.TransContentVH(android.widget.FrameLayout(app))
        val line = holder.itemView.findViewById<TextView>(R.id.tv_i_content)
        holder.text("hello")
        holder.mark()
        assertEquals("hello", line.text)
        // TextView reports its size in px: 16 sp times scaledDensity when marked, 14 sp when
        // unmarked.
        assertEquals(16f * app.resources.displayMetrics.scaledDensity, line.textSize)
        // Marked text is opaque white; unmarked text keeps the white with alpha 0x44.
        assertEquals(0xFFFFFFFF.toInt(), line.currentTextColor)
        holder.unmark()
        assertEquals(14f * app.resources.displayMetrics.scaledDensity, line.textSize)
        assertEquals(0x44FFFFFF, line.currentTextColor)
    }

    @Test
    fun envConfFollowsTheSavedRegionAndServer() {
        // With the default locale set to Germany and nothing saved, the region falls back to the
        // default's country code.
        Locale.setDefault(Locale.GERMANY)
        assertEquals("DE", EnvConf.getLocaleBySP(app))
        EnvConf.setLocaleBySP(app, Locale.JAPAN)
        // A saved locale overrides the default, while the server stays Chinese and isRow stays
        // false.
        assertEquals("JP", EnvConf.getLocaleBySP(app))
        assertEquals("Chinese", EnvConf.getServerBySP(app))
        assertFalse(EnvConf.isRow())
    }
}
