/*
 * Plays 16 kHz mono 16-bit PCM chunks through one streaming AudioTrack that the first play()
 * builds and every later call reuses. stopPlay() stops and releases that track, so the next play()
 * builds a fresh one. Both methods are synchronized on the single instance from get(), so a
 * release cannot run in the middle of a write.
 */
package lenovo.lip

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack

/**
 * Plays the engine's TTS audio (16 kHz mono PCM) as it arrives.
 */
class LCuiPlayer private constructor() {
    private var mTrack: AudioTrack? = null

    @Synchronized
    fun play(pcm: ByteArray) {
        val track = mTrack ?: AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ASSISTANT).build()
            )
            .setAudioFormat(
                AudioFormat.Builder().setSampleRate(16000)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()
            )
            .setTransferMode(AudioTrack.MODE_STREAM)
            .setBufferSizeInBytes(pcm.size.coerceAtLeast(3200))
            .build().also { mTrack = it }
        track.play()
        track.write(pcm, 0, pcm.size)
    }

    @Synchronized
    fun stopPlay() {
        mTrack?.apply {
            stop()
            release()
        }
        mTrack = null
    }

    companion object {
        private val sPlayer = LCuiPlayer()

        @JvmStatic
        fun get() = sPlayer
    }
}
