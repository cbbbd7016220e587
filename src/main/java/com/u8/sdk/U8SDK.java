/*
 * Process-wide singleton that stores the game's activity, its configuration and one SDKListener,
 * and forwards init and login results to that listener. getContext and getSDKParams give null
 * until init runs.
 */
package com.u8.sdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the game's activity and configuration, and passes the adapter's results to the game.
 */
public class U8SDK {
    private static U8SDK instance;

    public Map<String, String> ConfigMap = new HashMap<String, String>();
    private Activity context;
    private SDKParams sdkParams;
    private SDKListener listener;

    public static synchronized U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void init(Activity context, Map<String, String> config) {
        this.context = context;
        // putAll merges into the existing map, so keys from an earlier init stay unless they are
        // overwritten or ConfigMap is cleared.
        ConfigMap.putAll(config);
        // SDKParams copies the map, so later edits to ConfigMap are not seen until init runs
        // again.
        sdkParams = new SDKParams(ConfigMap);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void setSDKListener(SDKListener listener) {
        this.listener = listener;
    }

    public void onInitResult(InitResult result) {
        // Results that arrive while no listener is set are dropped.
        if (listener != null) {
            listener.onInitResult(result);
        }
    }

    public void onLoginResult(String result) {
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }
}
