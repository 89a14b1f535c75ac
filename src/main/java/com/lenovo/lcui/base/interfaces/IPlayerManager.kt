/*
 * Declares a media player contract for loading a path, playing, pausing, seeking and releasing. A
 * registered PlaybackInfoListener receives state, position, duration and completion callbacks.
 */
package com.lenovo.lcui.base.interfaces

import android.content.Context

import kotlin.annotation.AnnotationRetention

interface IPlayerManager {

    /**
     * SOURCE retention means this annotation is dropped at compile time.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PlayerEngine

    //加载
    fun  loadMedia(context: Context, path: String)
    //播放
    fun play()
    //暂停
    fun pause()
    //释放播放器
    fun releasePlayer()
    //播放位置
    fun seekToProgress(position : Int) : Int
    //是否播放中
    fun isPlaying() : Boolean
    //设置播放信息
    fun setPlaybackInfoListener(info: IPlayerManager.PlaybackInfoListener)
    //播放位置设置
    fun seekTo(msec: Int)

    interface PlaybackInfoListener {
        fun onStateChanged(state: Int)
        fun onPlaybackCompleted()
        fun onPositionChanged(position: Int, total: Int)
        fun onDurationChanged(duration: Int)
    }
}

/**
 * Fully qualified class names, held as plain strings.
 */
const val PlayAudioManagerEngine = "com.lenovo.lcui.base.components.PlayAudioManager"
const val AudioTrackManagerEngine = "com.lenovo.lcui.base.components.AudioTrackPlayer"
