/*
 * Keeps a text transcript of a translation session in the app's "record" folder and registers it
 * with FileListManager when the session completes. init wires three EventManager handlers that
 * share this object's state. Translate start opens a file and an IOHandler writer once per
 * session, then subscribes to results. Pause writes the pending unfinished sentence and adds the
 * segment's duration to mBaseTime. Complete finalises the wav file, stores the entry and clears
 * the state. Each written offset is mBaseTime plus the result's own offset, so timestamps keep
 * running across pauses.
 */
package com.lenovo.lcui.translator.components

import android.content.Context
import android.content.Intent
import android.os.Build
import com.lenovo.lcui.base.components.DecryptFile
import com.lenovo.lcui.base.components.IOHandler
import com.lenovo.lcui.base.components.ZInfoRecorder
import com.lenovo.lcui.base.components.getTimeYMMDDHHmmss
import com.lenovo.lcui.base.view.toast
import com.lenovo.lcui.translator.R
import com.lenovo.lcui.translator.storage.FileListManager
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import lenovo.lip.LCuiTranslate

object RecordManager {
    /**
     * Used as the handler key with EventManager and XUIManager, and as the IOHandler name.
     */
    private const val _TAG = "RMGR"

    private var mIsInnerRecorder = false
    private var mPerApplied = false

    /**
     * A non-null value marks an open session, and the start handler will not create a second file
     * while it is set.
     */
    internal var mFile: File? = null
    private var createTime: Long = 0L
    /**
     * creatAbstract stops appending once this reaches 100 characters, so it can end up longer. For
     * example, a length of 90 plus a 30-character sentence gives 120, and after that nothing more
     * is added.
     */
    private var mSrcAbs = StringBuilder()
    private var mTarAbs = StringBuilder()
    internal var mIOThread: IOHandler? = null
    /**
     * Duration of the earlier recorded segments, added to every result offset so the file's times
     * stay continuous after a pause.
     */
    internal var mBaseTime: Long = 0
    /**
     * The last unfinished sentence written at pause, kept so the same partial text is not written
     * twice.
     */
    internal var mStoredResult = LCuiTranslate.Sentence()

    /**
     * A record looks like "1500:hi\nsalut\n" for offset 1500, source "hi" and target "salut".
     */
    internal fun createMsg(src: String, tar: String, offset: Long): String {
        return "$offset:$src\n$tar\n"
    }

    fun creatAbstract(src: String, tar: String) {
        if (mSrcAbs.length < 100) mSrcAbs.append(src)
        if (mTarAbs.length < 100) mTarAbs.append(tar)
    }

    fun createFile(ctx: Context) {
        val dir = File(ctx.filesDir, "record")

        // The suffix is the current millisecond time modulo 10000, from 0 to 9999 with no zero
        // padding.
        mFile = File(
            dir,
            String.format(
                "lcui_translate_%s_%d.txt",
                getTimeYMMDDHHmmss(),
                System.currentTimeMillis() % 10000
            )
        )
        // The non-null assertion relies on mFile having been assigned just above.
        mIOThread = IOHandler(_TAG).also {
            it.initWriteFile(ctx, mFile!!)
        }
        createTime = System.currentTimeMillis()
    }

    fun storeToFileSP(ctx: Context) {
        if (null == mFile) return

        val time = mBaseTime.toString()
        ZInfoRecorder.e("文件时长", time)
        // Without both summaries the entry is not added, but release below still ends the session.
        if (mSrcAbs.isNotEmpty() && mTarAbs.isNotEmpty()) {
            FileListManager.Message.addMessage(
                ctx,
                mSrcAbs,
                mTarAbs,
                mFile!!.absolutePath,
                LCuiTranslate.getWavFile(),
                createTime,
                time.toLong()
            )

            ctx.getString(R.string.toast_saved).toast(ctx)
        }
        // Clearing mFile here lets the next translate start open a new file.
        release()
    }

    fun isRecording(): Boolean {
        return LCuiTranslate.isRecording()
    }

    fun changeInnerSupported(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    fun innerIsReady(): Boolean {
        return LCuiTranslate.innerRecIsReady()
    }

    fun changeInnerRec(context: Context, resultCode: Int, data: Intent?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
    }

    /**
     * If the inner recorder is not ready, this does nothing and posts no event.
     */
    fun changeInnerRecChecked() {
        if (!innerIsReady()) return
        LCuiTranslate.changeRecorder(false)
        mIsInnerRecorder = true
        EventManager.postEvent(EventManager.Event.RecorderChanged)
    }

    fun changeOutRec() {
        LCuiTranslate.changeRecorder(true)
        mIsInnerRecorder = false
        EventManager.postEvent(EventManager.Event.RecorderChanged)
    }

    /**
     * Same switch as changeInnerRecChecked, without the readiness check.
     */
    fun changeInnerRecSet() {
        LCuiTranslate.changeRecorder(false)
        mIsInnerRecorder = true
        EventManager.postEvent(EventManager.Event.RecorderChanged)
    }

    fun usingInnerRec() = mIsInnerRecorder

    /**
     * Reads the decrypted copy line by line. On an exception it returns whatever lines were read
     * before it, which may be none.
     */
    fun readTxtFile(context: Context, filePath: String): MutableList<String> {
        val content = mutableListOf<String>()
        val decryptFile = DecryptFile.syncDecryptCommonFile(context, File(filePath))
        var reader: FileReader? = null
        var rawContent: BufferedReader? = null
        try {
            reader = FileReader(decryptFile)
            rawContent = BufferedReader(reader)

            var line = rawContent.readLine()
            while (line != null) {
                content.add(line)
                line = rawContent.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            rawContent?.close()
            reader?.close()
        }
        return content
    }

    private fun release() {
        mIOThread?.stopWrite()
        mIOThread = null
        mFile = null
        createTime = 0
        mSrcAbs.delete(0, mSrcAbs.length)
        mTarAbs.delete(0, mTarAbs.length)
    }

    fun isPermissionApplied(): Boolean {
        return mPerApplied
    }

    fun applyPermission(apply: Boolean = true) {
        mPerApplied = apply
    }

    fun supportInnerRecord() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * Clears the permission flag and defaults to the inner recorder when the SDK level supports
     * it.
     */
    fun reset() {
        mPerApplied = false
        mIsInnerRecorder = supportInnerRecord()
    }

    fun init(context: Context) {

        EventManager.addOnTranslateStart(_TAG) {
            // A resume after a pause keeps using the same file and writer.
            if (null != mFile) return@addOnTranslateStart
            createFile(context)

            XUIManager.regResultEvent(_TAG) { s,t,type,offset ->
                if (type) {
                    // Setting the offset to -1 makes the next pause comparison differ, so the
                    // following partial sentence gets written.
                    mStoredResult.offset = -1
                    if (s.isNotEmpty() && t.isNotEmpty()) {
                        creatAbstract(s, t)
                        ZInfoRecorder.e("timetime","$offset:")
                        mIOThread?.writeStr(createMsg(s, t, mBaseTime + offset))
                    }
                }
            }
        }

        EventManager.addOnTranslatePause(_TAG) {
            val lastSentence = XUIManager.getLastTranslateResult()
            // Writes the partial only when it is unfinished and differs from the stored one in
            // text or offset, so repeated pauses do not repeat it.
            if (!lastSentence.isFinished && (mStoredResult.sourceStr != lastSentence.sourceStr || mStoredResult.targetStr != lastSentence.targetStr || mStoredResult.offset != lastSentence.offset))
            {
                LCuiTranslate.run { mStoredResult.copyOf(lastSentence) }
                mIOThread?.writeStr(
                    createMsg(
                        lastSentence.sourceStr,
                        lastSentence.targetStr,
                        mBaseTime + lastSentence.offset
                    )
                )
            }
            ZInfoRecorder.e("文件时长",  XUIManager.getLastRecordDuration().toString())
            // For example, a first segment of 5000 ms followed by a later result at offset 1200 is
            // written as 6200.
            mBaseTime += XUIManager.getLastRecordDuration()
            ZInfoRecorder.e("文件暂停mBaseTime",  mBaseTime.toString())
        }

        EventManager.addOnTranslateComplete(_TAG) {
            // This runs before storeToFileSP, which reads LCuiTranslate.getWavFile() for the
            // entry.
            LCuiTranslate.completeWavFile()
            storeToFileSP(it)
            // Reset only after storing, because storeToFileSP saves mBaseTime as the file's
            // duration.
            mBaseTime = 0
        }
    }
}
