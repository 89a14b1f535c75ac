/*
 * Stand-in for the speech engine's native library VSISDK_android (an Android-only binary), as a
 * Robolectric shadow of VSISDK's natives. No speech recognition: every answer is computed from the
 * audio and options it gets. Voiced stretches, found by energy, become sentences whose texts name
 * the stretch (counted from the recording's start), its length and the languages, with offsets in ms from the recording's start. It
 * meters the token's account on the CUI server stand-in and stops with NO_BALANCE at zero.
 */
package lenovo.lip;

import com.lenovo.lcui.host.CuiServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Implements(value = VSISDK.class, isInAndroidSdk = false)
public class ShadowVSISDK {
    /** A 20 ms frame of 16 kHz 16-bit mono PCM whose RMS reaches this is voice. */
    static final int VOICE_RMS = 500;
    private static final int FRAME_BYTES = 640;
    private static final int SILENCE_END_MS = 400;
    private static final int INTERIM_EVERY_MS = 500;

    private static boolean sInited;
    private static boolean sConnected;
    private static final Map<String, String> sOpts = new HashMap<>();
    /** The kind of the running session: its start message, or 0. */
    private static int sSession;
    private static long sSessionMs;
    private static int sStretch;
    private static long sVoiceStartMs = -1;
    private static long sLastVoiceMs;
    private static long sLastInterimMs;
    private static long sUnmeteredMs;
    private static boolean sOutOfBalance;

    @RealObject
    private VSISDK realObject;

    @Resetter
    public static synchronized void reset() {
        sInited = false;
        sConnected = false;
        sOpts.clear();
        sSession = 0;
    }

    /**
     * Robolectric runs this method in place of VSISDK's own static initializer, so the empty body
     * means none of VSISDK's static initialization happens under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private void callback(int msgId, int value, String data, byte[] bin) {
        ((LCuiCore) realObject).onNativeMsg(msgId, value, data, bin);
    }

    @Implementation
    protected synchronized int VSIInit(String hostAddr, String hostPort, String lenovoID, String cuiID, int mode, String deviceId) {
        sInited = true;
        return LCuiConst.L_OK;
    }

    @Implementation
    protected synchronized int VSIUnInit() {
        sInited = false;
        sConnected = false;
        sSession = 0;
        return LCuiConst.L_OK;
    }

    @Implementation
    protected synchronized int VSIConnect() {
        if (!sInited) return LCuiConst.L_ERR_NOTINIT;
        sConnected = true;
        callback(LCuiConst.L_MSG_CB_NOTIFY_CONNECTED, 0, null, null);
        return LCuiConst.L_OK;
    }

    @Implementation
    protected synchronized void VSIDisconnect() {
        if (!sConnected) return;
        sConnected = false;
        sSession = 0;
        callback(LCuiConst.L_MSG_CB_NOTIFY_DISCONNECTED, 0, null, null);
    }

    @Implementation
    protected synchronized int VSISetOpt(String key, String value) {
        sOpts.put(key, value);
        return LCuiConst.L_OK;
    }

    @Implementation
    protected synchronized int VSIPost(int nMsgID, int nValue1, int nValue2) {
        if (!sConnected) return LCuiConst.L_ERR_NOTCONN;
        switch (nMsgID) {
            case LCuiConst.L_MSG_REQUEST_STARTREC:
            case LCuiConst.L_MSG_REQUEST_START_TRANSVOICE:
            case LCuiConst.L_MSG_REQUEST_START_TRANSCRIBE:
                sSession = nMsgID;
                sSessionMs = 0;
                sStretch = 0;
                sVoiceStartMs = -1;
                sUnmeteredMs = 0;
                sOutOfBalance = false;
                return LCuiConst.L_OK;
            case LCuiConst.L_MSG_REQUEST_STOPREC:
            case LCuiConst.L_MSG_REQUEST_STOP_TRANSVOICE:
            case LCuiConst.L_MSG_REQUEST_STOP_TRANSCRIBE:
                if (sSession == 0) return LCuiConst.L_ERR_NOTSTART;
                if (sVoiceStartMs >= 0) endStretch();
                int end = sSession == LCuiConst.L_MSG_REQUEST_START_TRANSVOICE ? LCuiConst.L_MSG_CB_NOTIFY_TRANSVOICE_END
                        : sSession == LCuiConst.L_MSG_REQUEST_START_TRANSCRIBE ? LCuiConst.L_MSG_CB_NOTIFY_TRANSCRIBE_END
                        : LCuiConst.L_MSG_CB_NOTIFY_STREAMEND;
                sSession = 0;
                callback(end, 0, null, null);
                return LCuiConst.L_OK;
            default:
                return LCuiConst.L_ERR_INVALIDVALUE;
        }
    }

    @Implementation
    protected synchronized int VSIPostBinary(int nMsgID, int nValue, byte[] data) {
        if (nMsgID != LCuiConst.L_MSG_ACTION_POSTDATA) return LCuiConst.L_ERR_INVALIDVALUE;
        if (sSession == 0 || sOutOfBalance) return LCuiConst.L_ERR_NOTSTART;
        int size = Math.min(nValue, data.length);
        for (int at = 0; at + FRAME_BYTES <= size; at += FRAME_BYTES) {
            boolean voiced = rms(data, at, FRAME_BYTES) >= VOICE_RMS;
            sSessionMs += 20;
            if (voiced) {
                if (sVoiceStartMs < 0) {
                    sVoiceStartMs = sSessionMs - 20;
                    sStretch++;
                    sLastInterimMs = sSessionMs;
                }
                sLastVoiceMs = sSessionMs;
                if (sSessionMs - sLastInterimMs >= INTERIM_EVERY_MS) {
                    sLastInterimMs = sSessionMs;
                    sendSentence(false);
                }
            } else if (sVoiceStartMs >= 0 && sSessionMs - sLastVoiceMs >= SILENCE_END_MS) {
                endStretch();
            }
        }
        meter(size * 1000L / 32000);
        return LCuiConst.L_OK;
    }

    /** Spends the audio's time from the token's account; at zero the service stops. */
    private void meter(long ms) {
        sUnmeteredMs += ms;
        if (sUnmeteredMs < 1000) return;
        long remaining = CuiServer.spend(sOpts.get(LCuiConst.TOKEN), sUnmeteredMs);
        sUnmeteredMs = 0;
        if (remaining > 0) return;
        sOutOfBalance = true;
        callback(LCuiConst.L_MSG_CB_NOTIFY_TRANS_BALANCE, 0, "{\"balance\":0,\"status\":\"NO_BALANCE\"}", null);
        callback(LCuiConst.L_MSG_CB_NOTIFY_TRANS_SERVICE_STOP, 0, "{\"reason\":\"NO_BALANCE\"}", null);
    }

    private void endStretch() {
        sendSentence(true);
        sVoiceStartMs = -1;
    }

    private void sendSentence(boolean finished) {
        long lengthMs = sLastVoiceMs - sVoiceStartMs;
        String source = sOpts.getOrDefault(OPT_SOURCE, "");
        String target = sOpts.getOrDefault(OPT_TARGET, "");
        String text = String.format(Locale.US, "speech %d, %.1f s", sStretch, lengthMs / 1000f);
        if (sSession == LCuiConst.L_MSG_REQUEST_STARTREC) {
            callback(LCuiConst.L_MSG_CB_NOTIFY_ASR_RESULT, finished ? 1 : 0, "[" + source + "] " + text, null);
            return;
        }
        try {
            JSONObject json = new JSONObject()
                    .put("finished", finished)
                    .put("source", new JSONObject().put("text", "[" + source + "] " + text))
                    .put("target", new JSONObject().put("text", "[" + target + "] " + text))
                    .put("offset", sVoiceStartMs);
            int msg = sSession == LCuiConst.L_MSG_REQUEST_START_TRANSCRIBE
                    ? LCuiConst.L_MSG_CB_NOTIFY_TRANSCRIBE_RESULT : LCuiConst.L_MSG_CB_NOTIFY_TRANS_RESULT;
            callback(msg, 0, json.toString(), null);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String OPT_SOURCE = "source";
    private static final String OPT_TARGET = "target";

    static double rms(byte[] pcm, int at, int size) {
        double sum = 0;
        int n = size / 2;
        for (int i = 0; i < n; i++) {
            short s = (short) ((pcm[at + 2 * i] & 0xff) | (pcm[at + 2 * i + 1] << 8));
            sum += (double) s * s;
        }
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }

    /** TTS: 100 ms of a 440 Hz tone for each character of the text. */
    @Implementation
    protected synchronized int VSIPostString(int nMsgID, String data) {
        if (nMsgID != LCuiConst.L_MSG_REQUEST_PLAY_TTS) return LCuiConst.L_ERR_INVALIDVALUE;
        if (!sConnected) return LCuiConst.L_ERR_NOTCONN;
        int samples = data.length() * 1600;
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        callback(LCuiConst.L_MSG_CB_NOTIFY_TTS_DATA, 0, null, pcm);
        callback(LCuiConst.L_MSG_CB_NOTIFY_TTS_END, 0, null, null);
        return LCuiConst.L_OK;
    }

    @Implementation
    protected int VSIPostStringEx(int nMsgID, String text, String ext) {
        return VSIPostString(nMsgID, text);
    }

    @Implementation
    protected int LIBVADInit(int needVAD) {
        return LCuiConst.L_OK;
    }

    @Implementation
    protected int LIBVADSetParam(int silenceLimit, int noizeLimit, int efEnum, int gainN20Ratio, int gainN35Ratio,
                                 int gainN50Ratio, int enableUpdateMADC, int stage, int updating) {
        return LCuiConst.L_OK;
    }

    /** 1 when the audio's energy is that of voice, else 0. */
    @Implementation
    protected int LIBVADProcess(byte[] data, int size) {
        return rms(data, 0, Math.min(size, data.length)) >= VOICE_RMS ? 1 : 0;
    }

    @Implementation
    protected int LIBVADReset() {
        return LCuiConst.L_OK;
    }
}
