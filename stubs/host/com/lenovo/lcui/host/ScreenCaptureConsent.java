/*
 * Stand-in for the system's screen-capture consent, which Robolectric lacks: the result intent a
 * user's "Start now" gives, carrying a media-projection binder that allows audio capture, so that
 * the real MediaProjectionManager.getMediaProjection builds a MediaProjection from it.
 */
package com.lenovo.lcui.host;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import java.lang.reflect.Proxy;

public class ScreenCaptureConsent {
    public static Intent granted() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "asBinder":
                            return binder;
                        case "canProjectAudio":
                        case "isValid":
                            return true;
                        default:
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return false;
                            if (type == int.class) return 0;
                            if (type == long.class) return 0L;
                            return null;
                    }
                });
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }
}
