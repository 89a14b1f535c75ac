/*
 * Builds an authentication request from device details and a ticket token and serializes it with
 * Gson. The JSON goes to LCUIAuthKT.auth when a token is present and to LCUIAuthKT.guest
 * otherwise.
 */
package lenovo.lip;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import lenovo.lip.bean.LCuiAuthBean;
import lenovo.lip.interfaces.LCUICallback;

class LCuiAuth {
    private static Gson gson = new Gson();

    static void auth(Context ctx, String token, String productId, String  clientKey, LCUICallback callback) {
        LCuiAuthBean recognizeModel = new LCuiAuthBean();
        LCuiAuthBean.LCuiDeviceInfo channelStatus = new LCuiAuthBean.LCuiDeviceInfo();
        channelStatus.setMac(getMacForCUI());
        channelStatus.setVendor(Build.MODEL);
        channelStatus.setDevice_id(LCuiCore.get().getDeviceId(ctx));
        LCuiAuthBean.LIDInfo LIDInfo = new LCuiAuthBean.LIDInfo();
        LIDInfo.setTicket(token);
        recognizeModel.setDevice_info(channelStatus);
        recognizeModel.setLenovo_id_info(LIDInfo);
        // HashMap gives the keys no fixed order in the JSON, and Gson writes the nested info
        // objects as JSON objects.
        Map<String, Object> map = new HashMap<>();
        map.put("product_id", productId);
        map.put("client_key", clientKey);
        map.put("device_info", channelStatus);
        map.put("lenovo_id_info", LIDInfo);
        // A null or empty token sends the same JSON to the guest call.
        if (!TextUtils.isEmpty(LIDInfo.getTicket())) {
            LCUIAuthKT.auth(ctx, callback, gson.toJson(map));
        } else {
            LCUIAuthKT.guest(ctx, callback, gson.toJson(map));
        }

    }

    static String getMacForCUI() {
        // 固定的模拟设备mac地址
        return "00:00:00:00:00:02";
    }
}
