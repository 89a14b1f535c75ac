/*
 * Host side of the CUI server stand-in: points the app's endpoint settings (LCuiConst) at it.
 */
package lenovo.lip;

public class CuiEndpoints {
    public static void use(String authUrl, String apiUrl, String engineUrl) {
        LCuiConst.LCUI_AUTH_URL = authUrl;
        LCuiConst.LCUI_AUTH_ANNO_URL = authUrl + "/simpletoken";
        LCuiConst.CUI_API_URL = apiUrl;
        LCuiConst.LCUI_REQ_URL = engineUrl;
    }
}
