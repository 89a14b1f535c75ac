/*
 * loadMedia replaces any current player and prepares the new one synchronously. play and pause
 * toggle it and send PLAYSTATUS3 or PLAYSTATUS0 to the listener. mTick runs on the main looper and
 * posts itself again only while the player reports playing, so it stops on its own after a pause
 * or completion.
 */
package com.lenovo.lcui.base.components

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.lenovo.lcui.base.interfaces.IPlayerManager
import java.io.File

/**
 * The MediaPlayer engine of PlayerManager. It plays a record's WAV (decrypted when needed) and
 * reports the position every 100 ms while playing.
 */
class PlayAudioManager : IPlayerManager {
    private var mPlayer: MediaPlayer? = null
    private var mListener: IPlayerManager.PlaybackInfoListener? = null
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Returns without posting again when the player is gone or not playing, so a stray tick ends
     * itself.
     */
    private val mTick = object : Runnable {
        override fun run() {
            val player = mPlayer ?: return
            if (player.isPlaying) {
                mListener?.onPositionChanged(player.currentPosition, player.duration)
                mHandler.postDelayed(this, TICK_MS)
            }
        }
    }

    override fun loadMedia(context: Context, path: String) {
        // Releasing first drops the old player and any pending tick before the new path is loaded.
        releasePlayer()
        // A plain file comes back as it is; an encrypted one comes back as a decrypted copy in the
        // cache folder.
        val file = DecryptFile.syncDecryptCommonFile(context, File(path))
        mPlayer = MediaPlayer().apply {
            setDataSource(file.absolutePath)
            setOnCompletionListener {
                mHandler.removeCallbacks(mTick)
                mListener?.onStateChanged(PLAYSTATUS0)
                mListener?.onPlaybackCompleted()
            }
            // prepare blocks the calling thread until the source is read. The duration then goes
            // to the listener, so a listener set after loadMedia misses it.
            prepare()
            mListener?.onDurationChanged(duration)
        }
    }

    /** Starts, or pauses when playing. */
    override fun play() {
        val player = mPlayer ?: return
        if (player.isPlaying) {
            pause()
            return
        }
        player.start()
        mListener?.onStateChanged(PLAYSTATUS3)
        mHandler.post(mTick)
    }

    override fun pause() {
        val player = mPlayer ?: return
        if (!player.isPlaying) return
        player.pause()
        mHandler.removeCallbacks(mTick)
        mListener?.onStateChanged(PLAYSTATUS0)
    }

    override fun releasePlayer() {
        mHandler.removeCallbacks(mTick)
        mPlayer?.release()
        mPlayer = null
    }

    /** Seeks to a percentage of the duration and returns that time in ms. */
    override fun seekToProgress(position: Int): Int {
        val player = mPlayer ?: return 0
        // The product is taken as a Long before dividing, so duration times 100 cannot overflow
        // Int. For example, position 50 of a 1,800,000 ms track gives 900,000 ms.
        val ms = (player.duration.toLong() * position / 100).toInt()
        player.seekTo(ms)
        return ms
    }

    override fun isPlaying() = mPlayer?.isPlaying == true

    override fun setPlaybackInfoListener(info: IPlayerManager.PlaybackInfoListener) {
        mListener = info
    }

    override fun seekTo(msec: Int) {
        mPlayer?.seekTo(msec)
    }

    companion object {
        /** Stopped or paused. */
        const val PLAYSTATUS0 = 0
        /** Playing. */
        const val PLAYSTATUS3 = 3
        private const val TICK_MS = 100L
    }
}
