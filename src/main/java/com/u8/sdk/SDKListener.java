package com.u8.sdk;

/**
 * The game's receiver of the adapter's results.
 */
public interface SDKListener {
    void onInitResult(InitResult result);

    void onLoginResult(String result);
}
