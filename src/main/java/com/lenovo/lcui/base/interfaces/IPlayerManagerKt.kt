@file:JvmName("IPlayerManagerKt")

package com.lenovo.lcui.base.interfaces

/**
 * Class names are kept as strings, so moving or renaming those classes must update them.
 */
const val PlayAudioManagerEngine = "com.lenovo.lcui.base.components.PlayAudioManager"
const val AudioTrackManagerEngine = "com.lenovo.lcui.base.components.AudioTrackPlayer"
