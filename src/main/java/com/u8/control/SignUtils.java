package com.u8.control;

import java.security.MessageDigest;

/**
 * MD5 signs of the fusion server's requests, as lowercase hex of the UTF-8 text.
 */
public class SignUtils {

    /**
     * Characters 8 to 24 of MD5(content + key).
     */
    public static String getSign16(String content, String key) {
        return md5(content + key).substring(8, 24);
    }

    /**
     * MD5(appId + json + ext + key), all 32 characters.
     */
    public static String getSign(String appId, String json, String ext, String key) {
        return md5(appId + json + ext + key);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
