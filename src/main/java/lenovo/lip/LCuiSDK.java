/*
 * Exposes a static API that forwards every call to the shared LCuiCore, LCuiRecorder and
 * LCuiPlayer objects, and holds the user ID on one private instance. The mode constants pack into
 * bit fields of one int: the action sits in the low nibble (CUI_CHECK_ACTION), TTS muting at 0x10,
 * VAD at 0x20, the product in bits 8–15 and the record type in bits 16–19. Call setLenovoID before
 * init so that init reads the ID.
 */
package lenovo.lip;

import android.content.Context;

import lenovo.lip.interfaces.ILCuiMsg;
import lenovo.lip.interfaces.LCUICallback;

final public class LCuiSDK {

    public static final int CUI_MODE_NO_VAD = 0x00;
    public static final int CUI_MODE_VAD = 0x20;
    /**
     * The zero-valued flags mean the bit is left clear, so modes are combined with OR; for
     * example, CUI_MODE_VAD | CUI_MODE_NORMAL is 0x21, and masking it with CUI_CHECK_ACTION gives
     * 0x01.
     */
    public static final int CUI_MODE_PLAY_TTS = 0x00;
    public static final int CUI_MODE_MUTE_TTS = 0x10;
    public static final int CUI_MODE_TTS_RESULT = 0x04;
    public static final int CUI_MODE_NORMAL = 0x01;
    public static final int CUI_MODE_TRANSLATE_RESULT = 0x02;

    static final int CUI_CHECK_ACTION = 0x0F;
    static final int CUI_CHECK_VAD = 0x20;
    static final int CUI_CHECK_MUTE_TTS = 0x10;


    public static final int CUI_PRODUCT_NORMAL = 0x00;
    /**
     * The product values shift into the second byte, so SHORTCUT is 0x0100 and TRANSLATE is
     * 0x0200; the CUI_PRODUCT mask (0xff00) reads them back.
     */
    public static final int CUI_PRODUCT_SHORTCUT = 0x00 | 0x01 << 8;
    public static final int CUI_PRODUCT_TRANSLATE = 0x00 | 0x02 << 8;


    static final int CUI_PRODUCT = 0xff00;

    public static final int CUI_RECORD_NORMAL = 0x00;
    /**
     * The record types sit in bits 16–19, so TRANSLATE is 0x10000 and PRINTER is 0x20000;
     * CUI_RECORD_MASK (0xF0000) extracts them.
     */
    public static final int CUI_RECORD_TRANSLATE = 0x01 << 16;
    public static final int CUI_RECORD_PRINTER = 0x02 << 16;
    public static final int CUI_TRANSLATE_DEFAULT_DEF = 0x010212;

    static final int CUI_RECORD_MASK = 0xF << 16;

    public static String OPT_KEY_TRANSLATE_LANGUAGE_SOURCE = "source";
    public static String OPT_KEY_TRANSLATE_LANGUAGE_TARGET = "target";
    public static String OPT_KEY_PRINT_GROUP_ID = "groupId";

    /**
     * The single eager instance holds the recorder and ID shared by all the static methods.
     */
    private static LCuiSDK self = new LCuiSDK();
    private LCuiRecorder mRec = new LCuiRecorder();
    private String mLenovoID = "";

    private LCuiSDK() {

    }

    public static void setLenovoID(String lenovoID) {
        self.mLenovoID = lenovoID;
    }

    public static void setLenovoRealm(String realm) {
        LCUIConf.REALM = realm;
    }

    /**
     * Reads mLenovoID at call time, so an ID set later does not reach this init.
     */
    public static void init(Context ctx, int mode, LCUICallback cb) {
        LCuiCore.get().init(ctx, mode, self.mLenovoID, cb);
    }

    public static void setLCuiMsgImpl(ILCuiMsg impl) {
        LCuiCore.get().setMsgCallback(impl);
    }

    /**
     * Stops any TTS playback before recording starts, then returns the recorder's result.
     */
    public static boolean startRec(Context ctx) {
        LCuiPlayer.get().stopPlay();
        return self.mRec.startRecord(ctx);
    }

    public static void terminateRec() {
        self.mRec.terminateRec();
    }

    public static void playTTS(String text) {
        LCuiCore.get().VSIPostString(3021, text);
    }

    public static void reconnect() {
        LCuiCore.get().VSIConnect();
    }

    public static void releasePlayer() {
        LCuiPlayer.get().stopPlay();
    }


    public static boolean isCUIBlocking() {
        return LCuiCore.get().isBlocking();
    }


    public static void release() {
        LCuiCore.get().release();
    }

    public static void addOpt(String key, String value) { LCuiCore.get().VSISetOpt(key, value);}

    static String getLenovoID() { return self.mLenovoID;}


    /**
     * The core supplies the start and stop message IDs; both values are posted as zero.
     */
    public static void VSIPostStartRecorderMsg() {
        LCuiCore.get().VSIPost(LCuiCore.get().getRecStartMSG(), 0, 0);
    }

    public static void VSIPostBinaryData(byte[] buffer, int size) {
        LCuiCore.get().VSIPostBinary(3001, size, buffer);
    }

    public static void VSIPostStopRecorderMsg() {
        LCuiCore.get().VSIPost(LCuiCore.get().getRecStopMSG(), 0, 0);
    }

}
