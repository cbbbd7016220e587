/*
 * Gives read access to configuration strings. It uses a copy made at construction, so later
 * changes to the given map don't reach it.
 */
package com.u8.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The adapter's configuration.
 */
public class SDKParams {
    private final Map<String, String> params;

    public SDKParams(Map<String, String> params) {
        this.params = new HashMap<String, String>(params);
    }

    public String getString(String key) {
        return params.get(key);
    }
}
