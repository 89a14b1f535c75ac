/*
 * Shared constants for the client: service endpoints in PVT and API forms, result codes, message
 * ids for requests and callbacks, message value type tags and command names. Message ids are built
 * from base values plus offsets, so each group stays in its own numeric range.
 */
package lenovo.lip;

public class LCuiConst {

    /**
     * These three are not final. They start with the same strings as the matching CUI_*_API
     * values, and code in the package can reassign them to switch endpoints.
     */
    static String LCUI_AUTH_URL = "https://cuiauth.service.example:443/auth/v2";
    static String LCUI_AUTH_ANNO_URL = "https://cuiauth.service.example:443/auth/v2/simpletoken";
    static String LCUI_REQ_URL = "https://cui.service.example:443";

    /**
     * Each endpoint has a PVT and an API form; each _ANNO entry extends its auth URL with a
     * simpletoken path.
     */
    static String CUI_AUTH_URL_PVT = "https://pvtcuiauth.service.example:443/auth/v2";
    static String CUI_AUTH_URL_API = "https://cuiauth.service.example:443/auth/v2";
    static String CUI_AUTH_URL_PVT_ANNO = "https://pvtcuiauth.service.example:443/auth/v2/simpletoken";
    static String CUI_AUTH_URL_API_ANNO = "https://cuiauth.service.example:443/auth/v2/simpletoken";
    static String CUI_REQ_URL_PVT = "https://pvtcui.service.example:443";
    static String CUI_REQ_URL_API = "https://cui.service.example:443";
    static String CUI_API_URL_PVT = "https://pvtcuiapi.service.example";
    static String CUI_API_URL_API = "https://cuiapi.service.example";
    /**
     * Public and mutable, starting as the API form.
     */
    public static String CUI_API_URL = CUI_API_URL_API;

    /**
     * 0 means success and the errors run from -1001 to -1007, so result codes never overlap the
     * positive message ids.
     */
    static final int L_OK = 0;
    static final int L_ERR_NOTINIT = -1001;
    static final int L_ERR_NOTSTART = -1002;
    static final int L_ERR_NOTCONN = -1003;
    static final int L_ERR_INVLIDHANDLE = -1004;
    static final int L_ERR_NULLPTR = -1005;
    static final int L_ERR_INITHTTPSESSION = -1006;
    static final int L_ERR_INVALIDVALUE = -1007;

    static final int LCUI_VAD_SENSITIVE = 3;

    /**
     * Request ids are L_MSG_BASE plus an offset: STARTREC is 3000 + 2 = 3002 and STOPREC is 3020.
     * The toast and logout ids sit apart at 90001 and 90000.
     */
    static final int L_MSG_BASE = 3000;
    static final int L_MSG_TOAST = 90001;
    static final int L_MSG_LOGOUT_LENOVOID = 90000;
    static final int L_MSG_EVENT_SPEECH_STARTED = (L_MSG_BASE + 7);
    static final int L_MSG_EVENT_SPEECH_FINISHED = (L_MSG_BASE + 8);
    static final int L_MSG_REQUEST_STARTREC = (L_MSG_BASE + 2);
    static final int L_MSG_REQUEST_STARTEXTREQ = (L_MSG_BASE + 3);
    static final int L_MSG_REQUEST_PBCTRL_NEXT = (L_MSG_BASE + 18);
    static final int L_MSG_REQUEST_PBCTRL_PREVIOUS = (L_MSG_BASE + 19);
    static final int L_MSG_REQUEST_STOPREC = (L_MSG_BASE + 20);
    static final int L_MSG_REQUEST_PLAY_TTS = (L_MSG_BASE + 21);
    static final int L_MSG_REQUEST_STOP_MONITOR_INTENT = (L_MSG_BASE + 43);
    static final int L_MSG_REQUEST_START_MONITOR_INTENT = (L_MSG_BASE + 42);
    static final int L_MSG_ACTION_POSTDATA = (L_MSG_BASE + 1);


    /**
     * Callback ids use fixed numbers from 1001 upward, below the 3000 request range.
     */
    static final int L_MSG_CB_NOTIFY_TTS_PLAY = 1001;
    static final int L_MSG_CB_NOTIFY_TTS_END = 1002;
    static final int L_MSG_CB_NOTIFY_TTS_DATA = 1003;

    static final int L_MSG_CB_NOTIFY_AUDIO_STARTPLAY = 1151;
    static final int L_MSG_CB_NOTIFY_AUDIO_STOPPLAY = 1152;

    static final int L_MSG_CB_NOTIFY_CONNECTED = 1255;
    static final int L_MSG_CB_NOTIFY_DISCONNECTED = 1256;
    static final int L_MSG_CB_NOTIFY_STREAMEND = 1257;
    static final int L_MSG_CB_NOTIFY_TEMPLATE_RUNTIME = 1258;
    static final int L_MSG_CB_NOTIFY_SET_VOLUME = 1259;
    static final int L_MSG_CB_NOTIFY_ADJUST_VOLUME = 1260;
    static final int L_MSG_CB_NOTIFY_DEVICE_CONTROLLER = 1261;

    static final int L_MSG_CB_NOTIFY_NLU_RESULT = 1253;
    static final int L_MSG_CB_TTS_STREAM = 1053;
    static final int L_MSG_CB_NOTIFY_ASR_RESULT = 1052;

    /**
     * Translation callbacks are 1400 plus 1 to 8, so TRANSVOICE_END is 1401 and TRANS_BALANCE is
     * 1408.
     */
    static final int L_MSG_CB_NOTIFY_TRANS_BASE = 1400;
    static final int L_MSG_CB_NOTIFY_TRANSVOICE_END = (L_MSG_CB_NOTIFY_TRANS_BASE + 1);
    static final int L_MSG_CB_NOTIFY_TRANSVOICE_DATA = (L_MSG_CB_NOTIFY_TRANS_BASE + 2);
    static final int L_MSG_CB_NOTIFY_TRANSTEXT_END = (L_MSG_CB_NOTIFY_TRANS_BASE + 3);
    static final int L_MSG_CB_NOTIFY_TRANSTEXT_DATA = (L_MSG_CB_NOTIFY_TRANS_BASE + 4);
    static final int L_MSG_CB_NOTIFY_TRANS_RESULT = (L_MSG_CB_NOTIFY_TRANS_BASE + 5);
    static final int L_MSG_CB_NOTIFY_TRANS_REQUEST_DATA = (L_MSG_CB_NOTIFY_TRANS_BASE + 6);
    static final int L_MSG_CB_NOTIFY_TRANS_SERVICE_STOP = (L_MSG_CB_NOTIFY_TRANS_BASE + 7);
    static final int L_MSG_CB_NOTIFY_TRANS_BALANCE = (L_MSG_CB_NOTIFY_TRANS_BASE + 8);

    static final int L_MSG_CB_NOTIFY_PROC_MONITOR_INTENT_HAPPENED = 1601;
    static final int L_MSG_CB_NOTIFY_PROC_MONITOR_INTENT_STOPPED = 1602;

    /**
     * Transcription callbacks follow the same pattern from 1500, running from TRANSCRIBE_END at
     * 1501 to TRANSCRIBE_REQUEST_DATA at 1506.
     */
    static final int L_MSG_CB_NOTIFY_TRANSCRIBE_BASE = 1500;
    static final int L_MSG_CB_NOTIFY_TRANSCRIBE_END = (L_MSG_CB_NOTIFY_TRANSCRIBE_BASE + 1);
    static final int L_MSG_CB_NOTIFY_TRANSCRIBE_DATA = (L_MSG_CB_NOTIFY_TRANSCRIBE_BASE + 2);
    static final int L_MSG_CB_NOTIFY_TRANSCRIBE_WORD_END = (L_MSG_CB_NOTIFY_TRANSCRIBE_BASE + 3);
    static final int L_MSG_CB_NOTIFY_TRANSCRIBE_WORD_DATA = (L_MSG_CB_NOTIFY_TRANSCRIBE_BASE + 4);
    static final int L_MSG_CB_NOTIFY_TRANSCRIBE_RESULT = (L_MSG_CB_NOTIFY_TRANSCRIBE_BASE + 5);
    static final int L_MSG_CB_NOTIFY_TRANSCRIBE_REQUEST_DATA = (L_MSG_CB_NOTIFY_TRANSCRIBE_BASE + 6);

    static final int L_MSG_CB_EXEPTION_REQUEST = 1301;
    static final int L_MSG_CB_EXEPTION_UNAUTHORIZED = 1302;
    static final int L_MSG_CB_EXEPTION_RESNOTFOUND = 1303;
    static final int L_MSG_CB_EXEPTION_SERVERERROR = 1304;
    static final int L_MSG_CB_EXEPTION_CONNECT_ERROR = 1305;
    /**
     * Translation and transcription requests use offsets 30 to 36, giving 3030 to 3036; every
     * request id in this class is distinct.
     */
    static final int L_MSG_REQUEST_START_TRANSCRIBE = (L_MSG_BASE + 35);
    static final int L_MSG_REQUEST_TEXT_TRANSREQ = (L_MSG_BASE + 34);
    static final int L_MSG_REQUEST_STOP_TRANSCRIBE = (L_MSG_BASE + 36);
    static final int L_MSG_REQUEST_START_TRANSTEXT = (L_MSG_BASE + 32);
    static final int L_MSG_REQUEST_STOP_TRANSTEXT = (L_MSG_BASE + 33);
    static final int L_MSG_REQUEST_START_TRANSVOICE = (L_MSG_BASE + 30);
    static final int L_MSG_REQUEST_STOP_TRANSVOICE = (L_MSG_BASE + 31);

    /**
     * Tags for the type of a message value, numbered 1 to 3.
     */
    static final  int L_MSG_TYPE_INT = 1;
    static final  int L_MSG_TYPE_STR = 2;
    static final  int L_MSG_TYPE_BIN = 3;

    /**
     * Lowercase command and event strings, several named after the request ids above, such as
     * STARTREC and STOPREC.
     */
    static final String SetOpt = "setopt";
    static final  String Init = "init";
    static final  String UnInit = "uninit";
    static final  String STARTREC = "startrec";
    static final  String STARTEXTREQ = "startextreq";
    static final  String NEXT = "next";
    static final  String PREVIOUS = "previous";
    static final  String STOPREC = "stoprec";
    static final  String POST_VOICE = "postvoice";
    static final  String POSTDATA = "postdata";

    static final String STARTED = "started";
    static final String FINISHED = "finished";
    static final String TOKEN = "token";
}
