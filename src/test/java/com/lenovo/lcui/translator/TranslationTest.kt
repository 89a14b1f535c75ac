package com.lenovo.lcui.translator

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.lcui.host.CuiServer
import com.lenovo.lcui.translator.components.XUIManager
import com.lenovo.lcui.translator.storage.FileListManager
import com.lenovo.lcui.translator.ui.TransActivity
import com.lenovo.lcui.translator.view.HomeView
import java.io.File
import java.io.RandomAccessFile
import lenovo.lip.LCuiSDK
import lenovo.lip.LCuiTranslate
import lenovo.lip.interfaces.ILCuiMsgEmptyWrapper
import lenovo.lip.interfaces.LCUICallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class TranslationTest : AppHost() {

    /** Each result the engine gave: source, target, final, offset. */
    private val results = mutableListOf<List<Any>>()

    /**
     * Consent and sign-in come before launch, and the balance is stored under accountId before
     * launch as well; the default 3,600,000 ms is one hour.
     */
    private fun launchSignedIn(timeMs: Long = 3_600_000L): TransActivity {
        consentGiven()
        signIn()
        CuiServer.BALANCE_MS[accountId] = timeMs
        val trans = launch()
        // Registered after launch under the key "TEST"; every result, interim or final, is
        // appended as a four-element list.
        XUIManager.regResultEvent("TEST") { s, t, fin, offset -> results += listOf(s, t, fin, offset) }
        return trans
    }

    /** What a pane's list shows, line by line, as its adapter binds it. */
    private fun lines(trans: TransActivity, paneId: Int): List<String> {
        val rv = trans.findViewById<RecyclerView>(paneId)
        val adapter = rv.adapter!!
        // Binds each adapter position into a fresh holder and takes the text of the row's first
        // visible TextView; first throws if no child is visible, and rows whose text is empty are
        // filtered out, so blank rows never count.
        return (0 until adapter.itemCount).map { i ->
            @Suppress("UNCHECKED_CAST")
            val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val holder = a.createViewHolder(rv, a.getItemViewType(i))
            a.bindViewHolder(holder, i)
            val row = holder.itemView as ViewGroup
            (0 until row.childCount).map { row.getChildAt(it) as TextView }.first { it.visibility == View.VISIBLE }.text.toString()
        }.filter { it.isNotEmpty() }
    }

    private fun status(trans: TransActivity) = home(trans).status

    /**
     * Sleeps 510 ms of real time, then sends two ACTION_DOWN events at the same point with event
     * time 0; the tests rely on this pair making that pane the spoken side.
     */
    private fun doubleTap(pane: View) {
        Thread.sleep(510)
        repeat(2) { pane.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)) }
    }

    @Test
    fun aSessionTranslatesPausesContinuesAndIsSaved() {
        val trans = launchSignedIn()
        // Empty permission and result arrays stand for a cancelled request; the sequence below
        // drains started activities until none is left and must find no media-projection consent
        // screen among them.
        trans.onRequestPermissionsResult(trans.REQ_PER_FOR_RECING, arrayOf(), intArrayOf())
        idle(100)
        assertFalse("a cancelled permission request asks for no capture", generateSequence { shadowOf(trans).nextStartedActivityForResult }
            .any { it.intent.component?.className?.contains("MediaProjection") == true })
        assertEquals(HomeView.Status.READY, status(trans))
        // First part: 1000 ms silence, 1500 ms voice, 1000 ms silence (3500 ms); second part: 500,
        // 1000, 800 (2300 ms). Each trailing silence passes the shadow's 400 ms end-of-stretch, so
        // each part yields one final sentence.
        micPcm += pcm(false to 1000, true to 1500, false to 1000)
        micPcm += pcm(false to 500, true to 1000, false to 800)
        startFirstTime(trans)
        waitUntil("the first sentence") { results.any { it[2] == true } }
        assertEquals(HomeView.Status.TRANSLATING, status(trans))
        // The shadow sends an interim after every 500 ms of voice, so a 1.5 s stretch produces
        // interims before its final.
        assertTrue("interim results come first", results.first()[2] == false)
        assertEquals(listOf("[chinese] speech 1, 1.5 s"), lines(trans, R.id.rv_v_centre_src))
        assertEquals(listOf("[english] speech 1, 1.5 s"), lines(trans, R.id.rv_v_centre_tar))

        // The first tap pauses and the second continues; the continued part starts a new engine
        // session, whose stretch count restarts, so its sentence is again speech 1.
        tapAction(trans)
        waitUntil("the pause") { status(trans) == HomeView.Status.READY }
        assertEquals(View.VISIBLE, trans.findViewById<View>(R.id.tv_v_centre_complete).visibility)
        tapAction(trans)
        waitUntil("the second sentence") { results.count { it[2] == true } == 2 }
        trans.findViewById<View>(R.id.tv_v_centre_complete).performClick()
        waitUntil("the saved toast") { ShadowToast.getTextOfLatestToast() == "Saved" }

        val record = FileListManager.Message.loadFileList(app).values.single()
        // 5800 = 3500 + 2300 ms of audio across both parts.
        assertEquals(5800L, record.timeLong)
        // The content file holds "offset:source" and then the target for each sentence; 4000 is
        // the 3500 ms of the first part plus the 500 ms of silence before the second voice.
        assertEquals(
            listOf("1000:[chinese] speech 1, 1.5 s", "[english] speech 1, 1.5 s",
                "4000:[chinese] speech 1, 1.0 s", "[english] speech 1, 1.0 s"),
            File(record.contentPath).readLines()
        )
        val wav = File(record.wavPath)
        waitUntil("the WAV header") { wav.length() > 4 && wav.readBytes().copyOf(4).decodeToString() == "RIFF" }
        // 16 kHz 16-bit mono is 32 bytes per ms: a 44-byte header plus 5800 × 32 = 185,600 data
        // bytes.
        assertEquals(44 + 5800L * 32, wav.length())
        RandomAccessFile(wav, "r").use {
            // Offset 40 holds the data chunk size, stored little-endian, so the big-endian readInt
            // value is byte-reversed.
            it.seek(40)
            assertEquals(5800 * 32, Integer.reverseBytes(it.readInt()))
        }
        assertEquals("the panes start empty again", emptyList<String>(), lines(trans, R.id.rv_v_centre_src))
    }

    /** Where [view] lies in the window: left, top, right, bottom. */
    private fun bounds(view: View): IntArray {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // Window position of the top-left corner plus the view's laid-out width and height.
        return intArrayOf(at[0], at[1], at[0] + view.width, at[1] + view.height)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun whileTranslatingCompleteShowsWholeAndTheFirstLinesLieBelowTheLabels() {
        val trans = launchSignedIn()
        micPcm += pcm(true to 800, false to 5000)
        startFirstTime(trans)
        waitUntil("a sentence") { results.any { it[2] == true } }
        val complete = trans.findViewById<TextView>(R.id.tv_v_centre_complete)
        val text = complete.paint.measureText(complete.text.toString())
        val box = bounds(complete)
        // The box width less padding must hold the measured width of the label's text, so the word
        // is not clipped.
        assertTrue("Complete fits its word", box[2] - box[0] - complete.totalPaddingLeft - complete.totalPaddingRight >= text)
        assertTrue("Complete lies left of Float", box[2] <= bounds(trans.findViewById(R.id.img_v_centre_window))[0])
        assertTrue("Complete lies right of the action", box[0] >= bounds(trans.findViewById(R.id.img_v_centre_action))[2])
        // The target icon is gone here, so for the right pane only the label is checked; each
        // list's top must lie at or below the bottom of every visible view above it.
        assertEquals(View.GONE, trans.findViewById<ImageView>(R.id.img_v_centre_lang_tar).visibility)
        for ((list, label, icon) in listOf(
            Triple(R.id.rv_v_centre_src, R.id.tv_v_centre_src_language, R.id.img_v_centre_lang_src),
            Triple(R.id.rv_v_centre_tar, R.id.tv_v_centre_tar_language, R.id.img_v_centre_lang_tar)
        )) {
            val above = listOf(label, icon).map { trans.findViewById<View>(it) }.filter { it.visibility == View.VISIBLE }
            assertTrue("a list starts below its label and icon", above.all { bounds(trans.findViewById(list))[1] >= bounds(it)[3] })
        }
    }

    @Test
    fun theRightPaneCanBeTheSpokenSideAlsoWhileTranslating() {
        val trans = launchSignedIn()
        // The right pane is made the spoken side before starting, so results carry english as
        // source, yet the left list still shows the chinese text and the right list the english.
        doubleTap(trans.findViewById(R.id.fl_v_centre_tar_content))
        micPcm += pcm(true to 1000, false to 500)
        micPcm += pcm(true to 800, false to 500)
        startFirstTime(trans)
        waitUntil("a sentence") { results.any { it[2] == true } }
        assertEquals("[english] speech 1, 1.0 s", results.last { it[2] == true }[0])
        assertEquals(listOf("[chinese] speech 1, 1.0 s"), lines(trans, R.id.rv_v_centre_src))
        assertEquals(listOf("[english] speech 1, 1.0 s"), lines(trans, R.id.rv_v_centre_tar))

        // Switching sides mid-session: the next sentence is heard as chinese and is numbered
        // speech 1, while the status and recording stay on.
        doubleTap(trans.findViewById(R.id.fl_v_centre_src_content))
        waitUntil("a sentence spoken on the left") { results.count { it[2] == true } == 2 }
        assertEquals("[chinese] speech 1, 0.8 s", results.last()[0])
        assertEquals(HomeView.Status.TRANSLATING, status(trans))
        assertTrue(LCuiTranslate.isRecording())
    }

    @Test
    fun withNoTimeLeftTranslationStopsAndTheStoreOpens() {
        // 1500 ms of balance against 5000 ms of voice: the shadow spends in chunks of at least
        // 1000 ms, and once the spent total reaches 1500 ms, CuiServer.spend clamps the balance to
        // 0, which sends NO_BALANCE and a service stop.
        val trans = launchSignedIn(timeMs = 1500L)
        micPcm += pcm(true to 5000)
        startFirstTime(trans)
        waitUntil("the store dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val store = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.translator_no_balance), store.findViewById<TextView>(R.id.tv_d_simple_title).text)
        waitUntil("the pause") { status(trans) == HomeView.Status.READY }
        assertFalse(LCuiTranslate.isRecording())
        assertEquals(0L, CuiServer.BALANCE_MS[accountId])
    }

    private fun engineToken(ticket: String): String {
        var token = ""
        // The failure callback throws, so a refused ticket fails the test; the token is read once
        // the success callback has set it.
        LCuiTranslate.auth(app, ticket, { tk, _ -> token = tk }, { throw AssertionError(it) })
        waitUntil("a token") { token.isNotEmpty() }
        return token
    }

    @Test
    fun anAudioStreamIsTranslatedOnlyWhileItRuns() {
        val token = engineToken("ST-10001")
        CuiServer.BALANCE_MS[accountId] = 60_000L
        LCuiTranslate.setOnResult { s, t, fin, offset -> results += listOf(s, t, fin, offset) }
        LCuiTranslate.initCui(app, token)
        waitUntil("the engine") { LCuiTranslate.isConnected() }
        LCuiTranslate.setTranslateLanguage("english", "fr-FR")
        // 200 ms silence, 600 ms voice, 600 ms silence; the trailing silence passes 400 ms, so the
        // stretch ends inside the buffer with offset 200.
        val speech = pcm(false to 200, true to 600, false to 600)
        // The same buffer goes out before start and after stop; only the middle send is
        // translated, so exactly one final result is expected.
        LCuiTranslate.AudioStream.sendData(speech.size, speech)
        LCuiTranslate.AudioStream.start()
        LCuiTranslate.AudioStream.sendData(speech.size, speech)
        LCuiTranslate.AudioStream.stop()
        LCuiTranslate.AudioStream.sendData(speech.size, speech)
        waitUntil("the sentence") { results.any { it[2] == true } }
        // Gives any late result from the sends around start and stop time to arrive before
        // counting.
        idle(100)
        assertEquals(listOf("[english] speech 1, 0.6 s", "[fr-FR] speech 1, 0.6 s", true, 200), results.last())
        assertEquals(1, results.count { it[2] == true })
    }

    @Test
    fun theSdkFacadeRecordsOneUtteranceAndSpeaksText() {
        val heard = mutableListOf<Pair<String, Boolean>>()
        var connected = false
        LCuiSDK.setLenovoID("ST-10001")
        CuiServer.BALANCE_MS[accountId] = 60_000L
        LCuiSDK.setLCuiMsgImpl(object : ILCuiMsgEmptyWrapper() {
            override fun onConnected() { connected = true }
            override fun onASR(str: String?, finish: Boolean) { heard += str!! to finish }
        })
        var guest: Boolean? = null
        // The two mode flags are combined with a bitwise or.
        LCuiSDK.init(app, LCuiSDK.CUI_MODE_NORMAL or LCuiSDK.CUI_MODE_VAD, object : LCUICallback {
            override fun succeed(cuiToken: String, isGuest: Boolean) { guest = isGuest }
            override fun failed(msg: String) = throw AssertionError(msg)
        })
        waitUntil("the engine") { connected }
        // A Lenovo ID was set beforehand, so the token is not a guest one.
        assertEquals(false, guest)
        assertFalse(LCuiSDK.isCUIBlocking())
        LCuiSDK.addOpt(LCuiSDK.OPT_KEY_TRANSLATE_LANGUAGE_SOURCE, "english")
        // 700 ms voice, then 1500 ms silence: the utterance ends on its own after 400 ms of
        // silence, as an ASR result marked finished.
        micPcm += pcm(true to 700, false to 1500)
        assertTrue(LCuiSDK.startRec(app))
        waitUntil("the utterance to end by itself") { heard.any { it.second } }
        assertEquals("[english] speech 1, 0.7 s" to true, heard.last())
        LCuiSDK.terminateRec()
        // The shadow answers TTS with 100 ms of tone per character (500 ms for "hello") and then a
        // TTS end.
        LCuiSDK.playTTS("hello")
        idle()
        LCuiSDK.release()
        idle()
        // Blocking was false while connected and must be true after release.
        assertTrue(LCuiSDK.isCUIBlocking())
    }
}
