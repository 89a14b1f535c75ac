/*
 * Declares the JNI entry points of the native VSISDK_android library. They cover setup and
 * connection, posting messages with int, binary or string payloads, options, and voice-activity
 * detection. Each method runs on an instance and returns the native int result.
 */
package lenovo.lip;

class VSISDK
{
    static {
        // Runs on class initialisation, so the library loads before any native method can be
        // called.
        System.loadLibrary("VSISDK_android");
    }

    native int VSIInit(String hostAddr, String hostPort, String lenovoID, String cuiID, int mode, String deviceId);
    native int VSIUnInit();

    native int VSIPost(int nMsgID, int nValue1, int nValue2);
    native int VSIPostBinary(int nMsgID, int nValue, byte[] data);
    native int VSIPostString(int nMsgID, String data);
    native int VSIPostStringEx(int nMsgID, String text, String ext);

    native int VSIConnect();
    native void VSIDisconnect();
    native int VSISetOpt(String key, String value);

    //声音识别相关
    native int LIBVADInit(int needVAD);
    native int LIBVADSetParam(int silenceLimit, int noizeLimit, int efEnum, int gainN20Ratio, int gainN35Ratio,int gainN50Ratio, int enableUpdateMADC, int stage, int updating);
    native int LIBVADProcess(byte[] data, int size);
    native int LIBVADReset();
};
