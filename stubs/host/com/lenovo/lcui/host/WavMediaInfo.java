/*
 * Host side of media playback: Robolectric's MediaPlayer plays a data source only once the host
 * knows its duration. This tells it each WAV file's duration, read from the file's own header.
 */
package com.lenovo.lcui.host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

public class WavMediaInfo {
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs(path(source)), 0));
    }

    private static String path(DataSource source) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Data size over byte rate, from the RIFF header. */
    static int durationMs(String path) {
        try (RandomAccessFile wav = new RandomAccessFile(path, "r")) {
            wav.seek(28);
            int byteRate = Integer.reverseBytes(wav.readInt());
            wav.seek(40);
            int dataSize = Integer.reverseBytes(wav.readInt());
            return (int) (dataSize * 1000L / byteRate);
        } catch (IOException e) {
            throw new IllegalStateException("not a WAV file: " + path, e);
        }
    }
}
