package lenovo.lip

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioPlaybackCaptureConfiguration
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Build
import androidx.annotation.RequiresApi
import com.lenovo.lcui.base.components.DecryptFile
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/**
 * Records 16 kHz mono PCM from the microphone or, once confInnerRec has a MediaProjection, from
 * the device's playback, and streams it to the core. With storage on, one WAV file (IOThread)
 * takes the audio of every recording until completeWavFile ends it.
 */
class LCuiRecorder {
    private val mCore = LCuiCore.get()
    private var mLongContent = false
    private var mStoreVoice = false
    private var mUseOut = true
    private var mProjection: MediaProjection? = null
    private var mContext: Context? = null

    @Volatile
    private var mRecording = false
    private var mThread: Thread? = null

    private var mIOThread: IOThread? = null
    private var mWavPath = ""
    private var mLastDurationMs = 0L
    private var mOnMissChanged: (Boolean) -> Unit = {}

    /** With long content a recording runs until it is stopped; otherwise it ends after the speech. */
    fun setLongContent(longContent: Boolean) {
        mLongContent = longContent
    }

    fun setStorageVoice(store: Boolean) {
        mStoreVoice = store
    }

    fun isRecording() = mRecording

    fun getLastWavFile() = mWavPath

    /** Milliseconds of audio in the last finished recording. */
    fun getLastRecordDuration() = mLastDurationMs

    /** true selects the microphone, false the device audio. */
    fun selectRecorder(out: Boolean) {
        mUseOut = out
    }

    fun isInnerRec() = !mUseOut

    fun innerRecIsReady() = mProjection != null

    @RequiresApi(Build.VERSION_CODES.Q)
    fun confInnerRec(context: Context, mediaProjection: MediaProjection) {
        mContext = context.applicationContext
        mProjection = mediaProjection
    }

    /** Tells cb on the main thread when a long silence starts (true) and when voice returns. */
    fun setOnMissChanged(cb: (Boolean) -> Unit) {
        mOnMissChanged = cb
    }

    /** False when a recording runs already or the selected source cannot record. */
    fun startRecord(ctx: Context): Boolean {
        if (mRecording) return false
        mContext = ctx.applicationContext
        val record = try {
            if (mUseOut || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) micRecord() else innerRecord()
        } catch (e: Exception) {
            null
        } ?: return false
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            return false
        }
        record.startRecording()
        if (mStoreVoice && mIOThread == null) {
            // An empty path means the file could not be opened: the session then has no WAV.
            mIOThread = IOThread().also { mWavPath = it.init(ctx) }.takeIf { mWavPath.isNotEmpty() }
        }
        mCore.LIBVADInit(1)
        mCore.VSIPost(mCore.recStartMSG, 0, 0)
        mRecording = true
        mThread = thread(name = "LCuiRecorder") { record(record) }
        return true
    }

    private fun micRecord() = AudioRecord.Builder()
        .setAudioSource(MediaRecorder.AudioSource.MIC)
        .setAudioFormat(FORMAT)
        .setBufferSizeInBytes(CHUNK_BYTES * 2)
        .build()

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun innerRecord(): AudioRecord? {
        val projection = mProjection ?: return null
        val config = AudioPlaybackCaptureConfiguration.Builder(projection)
            .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
            .addMatchingUsage(AudioAttributes.USAGE_GAME)
            .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
            .build()
        return AudioRecord.Builder()
            .setAudioFormat(FORMAT)
            .setBufferSizeInBytes(CHUNK_BYTES * 2)
            .setAudioPlaybackCaptureConfig(config)
            .build()
    }

    private fun record(record: AudioRecord) {
        var bytes = 0L
        var silentMs = 0L
        var heardVoice = false
        var missing = false
        while (mRecording) {
            val buffer = ByteArray(CHUNK_BYTES)
            val size = record.read(buffer, 0, buffer.size)
            if (size <= 0) {
                Thread.sleep(10)
                continue
            }
            mCore.VSIPostBinary(LCuiConst.L_MSG_ACTION_POSTDATA, size, buffer)
            mIOThread?.write(buffer, size)
            bytes += size
            val voiced = mCore.LIBVADProcess(buffer, size) > 0
            heardVoice = heardVoice || voiced
            silentMs = if (voiced) 0 else silentMs + size * 1000L / BYTES_PER_SECOND
            val nowMissing = !voiced && silentMs >= NO_VOICE_MS
            if (nowMissing != missing) {
                missing = nowMissing
                mCore.mHandler.post { mOnMissChanged(nowMissing) }
            }
            if (!mLongContent && heardVoice && silentMs >= SPEECH_END_MS) {
                mRecording = false
            }
        }
        record.stop()
        record.release()
        mLastDurationMs = bytes * 1000L / BYTES_PER_SECOND
        mCore.LIBVADReset()
        mCore.VSIPost(mCore.recStopMSG, 0, 0)
        LCuiTranslate.mOnPausedHandler()
    }

    /** Stops the recording and waits until its last audio is posted. */
    fun terminateRec() {
        mRecording = false
        mThread?.takeIf { it != Thread.currentThread() }?.join()
        mThread = null
    }

    /** Ends the session's WAV file: closes it and writes its RIFF header. */
    fun completeWavFile() {
        val io = mIOThread ?: return
        val ctx = mContext ?: return
        val path = mWavPath
        mIOThread = null
        io.stopWrite()
        io.post { writeWavHeader(ctx, File(path)) }
    }

    private fun writeWavHeader(ctx: Context, file: File) {
        val plain = DecryptFile.syncDecryptCommonFile(ctx, file)
        val dataSize = plain.length() - WAV_HEADER_BYTES
        val header = ByteBuffer.allocate(WAV_HEADER_BYTES).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt((dataSize + 36).toInt()).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(SAMPLE_RATE).putInt(BYTES_PER_SECOND).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(dataSize.toInt())
        RandomAccessFile(plain, "rw").use { it.write(header.array()) }
        if (plain != file) {
            // the file is encrypted: the completed plain copy replaces it, encrypted again
            file.delete()
            DecryptFile.encryptedFile(ctx, file).openFileOutput().use { out ->
                plain.inputStream().use { it.copyTo(out) }
            }
            plain.delete()
        }
    }

    /** Stops recording and gives up the device-audio capture. */
    fun releaseRecs() {
        terminateRec()
        mProjection?.stop()
        mProjection = null
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val BYTES_PER_SECOND = SAMPLE_RATE * 2
        private const val CHUNK_BYTES = BYTES_PER_SECOND / 10
        private const val WAV_HEADER_BYTES = 44
        private const val NO_VOICE_MS = 10_000L
        private const val SPEECH_END_MS = 1_000L
        private val FORMAT = AudioFormat.Builder()
            .setSampleRate(SAMPLE_RATE)
            .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .build()
    }
}
