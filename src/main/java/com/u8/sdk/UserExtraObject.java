/*
 * Wraps the game's role JSON and gives its string fields, with an empty string for any missing
 * key.
 */
package com.u8.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The role data that the game submits as JSON.
 */
public class UserExtraObject {
    private JSONObject data = new JSONObject();

    public UserExtraObject(String json) {
        try {
            // If parsing fails, the empty object from the field initializer stays, so every
            // getString returns "".
            data = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("U8SDK", "UserExtraObject parse role data error!");
        }
    }

    public String getString(String key) {
        return data.optString(key, "");
    }
}
