/*
 * Stand-in for the device's audio-policy service, which Robolectric lacks: lets
 * AudioManager.registerAudioPolicyStatic register the playback-capture policy, so that an
 * AudioRecord with an AudioPlaybackCaptureConfiguration builds. Registered in robolectric.properties.
 */
package com.lenovo.lcui.host;

import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class ShadowCaptureAudioManager extends ShadowAudioManager {
    @Implementation
    protected static int registerAudioPolicyStatic(AudioPolicy policy) {
        policy.setRegistration("host-playback-capture");
        return AudioManager.SUCCESS;
    }
}
