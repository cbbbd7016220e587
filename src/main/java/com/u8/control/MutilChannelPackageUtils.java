/*
 * Looks up the YD_CHANNEL meta-data entry of the app that U8SDK.init received. It returns that
 * entry as text, or an empty string when the entry is absent or the lookup throws.
 */
package com.u8.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.u8.sdk.U8SDK;

/**
 * Reads the channel id that the app declares in its manifest meta-data "YD_CHANNEL".
 */
public class MutilChannelPackageUtils {

    public static String getChannelFromMeta() {
        try {
            // U8SDK.init must run first; a null context throws here and ends in the empty result.
            Context context = U8SDK.getInstance().getContext();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("YD_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("YD_CHANNEL"));
            }
        } catch (Exception e) {
            Log.e("U8SDK", "getChannelFromMeta error: " + e);
        }
        return "";
    }
}
