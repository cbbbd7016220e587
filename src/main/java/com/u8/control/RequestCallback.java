package com.u8.control;

/**
 * Answer of a ControlModel request, delivered on the main thread.
 */
public interface RequestCallback {
    void onFail(String message);

    void onSuccess(String content);
}
