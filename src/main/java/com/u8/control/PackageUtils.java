package com.u8.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the request bodies and the device description that the fusion server takes.
 */
public class PackageUtils {

    /**
     * "k1=v1&k2=v2..." in the map's own order, with the values as they are.
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * The text of a JSON object that describes the device: package, IMEIs, IMSIs and operator.
     */
    public static String buildExt(Context context) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("packageName", context.getPackageName());
            ext.put("imei", TextUtils.join(",", SimInfoUtils.getImeiList(context)));
            ext.put("imsi", TextUtils.join(",", SimInfoUtils.getImsiList(context)));
            ext.put("operator", SimInfoUtils.getSimOperater(context));
            ext.put("operatorName", SimInfoUtils.getNetworkOperatorName(context));
        } catch (JSONException e) {
            Log.e("U8SDK", "buildExt error: " + e);
        }
        return ext.toString();
    }
}
