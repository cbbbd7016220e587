/*
 * Runs HTTP requests for the adapter's calls to the fusion server, each on a new thread, and hands
 * the outcome to a RequestCallback on the main looper's thread. toLogin sends a form POST and
 * getRequest a GET; both go through request, which reads the whole reply body into one string. A
 * 200 reply goes to onSuccess with the body; any other status, or an exception, goes to onFail
 * with a message. No state is kept between requests.
 */
package com.u8.control;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the fusion server's requests on a background thread and answers on the main thread.
 */
public class ControlModel {
    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from making two
     * instances.
     */
    private static ControlModel instance;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called toLogin
     * or getRequest.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ControlModel getInstance() {
        if (instance == null) {
            instance = new ControlModel();
        }
        return instance;
    }

    /**
     * POSTs params as an application/x-www-form-urlencoded body.
     */
    public void toLogin(String url, String params, RequestCallback callback) {
        // A non-null body is what makes request use POST; with null params this call becomes a GET
        // of url.
        request(url, params, callback);
    }

    /**
     * Sends a GET to url + "?" + params.
     */
    public void getRequest(String url, String params, RequestCallback callback) {
        request(url + "?" + params, null, callback);
    }

    private void request(final String url, final String body, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 if the connection fails before a status arrives, which makes success
                // false below.
                int code = 0;
                String content;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Both limits are 10 seconds; a timeout throws and ends in the catch block.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    // Only 200 counts as success. Other statuses read the error stream, which can
                    // be null when there is no body, hence the null check below.
                    InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] bytes = new byte[4096];
                        // Copies the stream in 4096-byte chunks until read returns -1.
                        for (int n; (n = in.read(bytes)) != -1; ) {
                            buffer.write(bytes, 0, n);
                        }
                        in.close();
                    }
                    conn.disconnect();
                    // On failure the body is prefixed with the status: a 403 with an empty body
                    // gives "HTTP 403 ".
                    content = code == 200 ? buffer.toString("UTF-8") : "HTTP " + code + " " + buffer.toString("UTF-8");
                } catch (Exception e) {
                    Log.e("U8SDK", "request error: " + e);
                    // The exception text becomes the message passed to onFail.
                    content = e.toString();
                }
                // code and content are reassigned above, so final copies are needed to capture
                // them in the posted Runnable.
                final boolean success = code == 200;
                final String answer = content;
                // One post per request, so each request gives exactly one onSuccess or onFail
                // call.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onFail(answer);
                        }
                    }
                });
            }
        }).start();
    }
}
