package com.u8.sdk;

/**
 * The init report passed to the game, as JSON text.
 */
public class InitResult {
    private String extension;

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
