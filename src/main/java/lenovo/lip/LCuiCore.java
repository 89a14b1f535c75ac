package lenovo.lip;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import lenovo.lip.interfaces.ILCuiMsg;
import lenovo.lip.interfaces.LCUICallback;

/**
 * The one engine instance. Commands go to the native library through VSISDK; the library reports
 * back through {@link #onNativeMsg}, and each report reaches the message callback on mHandler.
 */
public class LCuiCore extends VSISDK {
    private static final LCuiCore sCore = new LCuiCore();

    /** Mode bits as in LCuiSDK: action, VAD, TTS, product and record kind. */
    public int mMode = LCuiSDK.CUI_MODE_NORMAL;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    private ILCuiMsg mMsg = null;
    private boolean mConnected = false;

    private LCuiCore() {
    }

    public static LCuiCore get() {
        return sCore;
    }

    public void setMsgCallback(ILCuiMsg msg) {
        mMsg = msg;
    }

    /**
     * Starts the engine on the CUI endpoint with the token, the mode and this device, then
     * connects.
     */
    public void dryInitSdk(Context ctx, String cuiToken) {
        Uri uri = Uri.parse(LCuiConst.LCUI_REQ_URL);
        VSIInit(uri.getHost(), String.valueOf(uri.getPort()), LCuiSDK.getLenovoID(),
                LCUIConf.getTranslateClientType(), mMode, getDeviceId(ctx));
        VSISetOpt(LCuiConst.TOKEN, cuiToken);
        VSIConnect();
    }

    /**
     * Gets a CUI token for the Lenovo ID ticket (a guest token when it is empty), then starts the
     * engine with it.
     */
    public void init(final Context ctx, int mode, String lenovoID, final LCUICallback cb) {
        mMode = mode;
        LCuiAuth.auth(ctx, lenovoID, LCUIConf.PRODUCT_ID_TRANSLATE, LCUIConf.getTranslateClientType(),
                new LCUICallback() {
                    @Override
                    public void succeed(String cuiToken, boolean isGuest) {
                        dryInitSdk(ctx, cuiToken);
                        cb.succeed(cuiToken, isGuest);
                    }

                    @Override
                    public void failed(String msg) {
                        cb.failed(msg);
                    }
                });
    }

    public void release() {
        VSIDisconnect();
        VSIUnInit();
        mConnected = false;
    }

    public String getDeviceId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True while the engine cannot take audio: before it connects and after it disconnects. */
    public boolean isBlocking() {
        return !mConnected;
    }

    public int getRecStartMSG() {
        switch (mMode & LCuiSDK.CUI_RECORD_MASK) {
            case LCuiSDK.CUI_RECORD_TRANSLATE:
                return LCuiConst.L_MSG_REQUEST_START_TRANSVOICE;
            case LCuiSDK.CUI_RECORD_PRINTER:
                return LCuiConst.L_MSG_REQUEST_START_TRANSCRIBE;
            default:
                return LCuiConst.L_MSG_REQUEST_STARTREC;
        }
    }

    public int getRecStopMSG() {
        switch (mMode & LCuiSDK.CUI_RECORD_MASK) {
            case LCuiSDK.CUI_RECORD_TRANSLATE:
                return LCuiConst.L_MSG_REQUEST_STOP_TRANSVOICE;
            case LCuiSDK.CUI_RECORD_PRINTER:
                return LCuiConst.L_MSG_REQUEST_STOP_TRANSCRIBE;
            default:
                return LCuiConst.L_MSG_REQUEST_STOPREC;
        }
    }

    /**
     * Called by the native library, on any thread, for each engine event. value carries the final
     * flag of ASR results and monitor intents; bin carries TTS audio.
     */
    void onNativeMsg(final int msgId, final int value, final String data, final byte[] bin) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(msgId, value, data, bin);
            }
        });
    }

    private void dispatch(int msgId, int value, String data, byte[] bin) {
        if (msgId == LCuiConst.L_MSG_CB_NOTIFY_CONNECTED || msgId == LCuiConst.L_MSG_CB_NOTIFY_DISCONNECTED) {
            mConnected = msgId == LCuiConst.L_MSG_CB_NOTIFY_CONNECTED;
        }
        if (msgId == LCuiConst.L_MSG_CB_NOTIFY_TTS_DATA || msgId == LCuiConst.L_MSG_CB_TTS_STREAM) {
            LCuiPlayer.get().play(bin);
        }
        ILCuiMsg msg = mMsg;
        if (msg == null) return;
        switch (msgId) {
            case LCuiConst.L_MSG_CB_NOTIFY_CONNECTED:
                msg.onConnected();
                break;
            case LCuiConst.L_MSG_CB_NOTIFY_DISCONNECTED:
                msg.onDisConnected();
                break;
            case LCuiConst.L_MSG_CB_NOTIFY_TRANS_RESULT:
            case LCuiConst.L_MSG_CB_NOTIFY_TRANSCRIBE_RESULT:
            case LCuiConst.L_MSG_CB_NOTIFY_NLU_RESULT:
                msg.onResult(data);
                break;
            case LCuiConst.L_MSG_CB_NOTIFY_ASR_RESULT:
                msg.onASR(data, value != 0);
                break;
            case LCuiConst.L_MSG_CB_NOTIFY_STREAMEND:
            case LCuiConst.L_MSG_CB_NOTIFY_TRANSVOICE_END:
            case LCuiConst.L_MSG_CB_NOTIFY_TRANSCRIBE_END:
                msg.onFinished();
                break;
            case LCuiConst.L_MSG_EVENT_SPEECH_FINISHED:
                msg.onVADStop();
                break;
            case LCuiConst.L_MSG_CB_NOTIFY_TRANS_SERVICE_STOP:
                msg.onTranslateServiceStop(data);
                break;
            case LCuiConst.L_MSG_CB_NOTIFY_TRANS_BALANCE:
                msg.onBalanceChanged(data);
                break;
            case LCuiConst.L_MSG_CB_NOTIFY_TEMPLATE_RUNTIME:
                msg.onRuntime(data);
                break;
            case LCuiConst.L_MSG_CB_NOTIFY_PROC_MONITOR_INTENT_HAPPENED:
            case LCuiConst.L_MSG_CB_NOTIFY_PROC_MONITOR_INTENT_STOPPED:
                msg.onMonitorIntent(data, msgId == LCuiConst.L_MSG_CB_NOTIFY_PROC_MONITOR_INTENT_HAPPENED);
                break;
            case LCuiConst.L_MSG_CB_EXEPTION_REQUEST:
            case LCuiConst.L_MSG_CB_EXEPTION_UNAUTHORIZED:
            case LCuiConst.L_MSG_CB_EXEPTION_RESNOTFOUND:
            case LCuiConst.L_MSG_CB_EXEPTION_SERVERERROR:
            case LCuiConst.L_MSG_CB_EXEPTION_CONNECT_ERROR:
                msg.onError(String.valueOf(msgId));
                break;
            default:
                break;
        }
    }
}
