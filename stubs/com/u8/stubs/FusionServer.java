/*
 * Stand-in for the fusion server (the channel's sign-in and order service, which is not rebuilt here).
 * It runs on 127.0.0.1, checks the signs of /activate, /login and /order with its own MD5, and answers
 * from what it was sent. Settings: port (0 for any free port), appID and openKey.
 * Run by hand: java com.u8.stubs.FusionServer [port] [appID] [openKey]
 */
package com.u8.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FusionServer {
    private final String appID;
    private final String openKey;
    private final Map<String, String> uids = new HashMap<>();
    private int orders;
    private HttpServer server;

    public FusionServer(String appID, String openKey) {
        this.appID = appID;
        this.openKey = openKey;
    }

    public static void main(String[] args) throws IOException {
        FusionServer s = new FusionServer(args.length > 1 ? args[1] : "10001", args.length > 2 ? args[2] : "openkey");
        System.out.println("fusion server stand-in on " + s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts serving and gives the base URL, such as http://127.0.0.1:PORT */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        int code = 404;
        String answer = "";
        try {
            if (path.equals("/login")) {
                String signed = "", sign = null, nickName = null;
                for (String pair : (raw == null ? "" : raw).split("&")) {
                    String[] kv = pair.split("=", 2);
                    String value = kv.length > 1 ? kv[1] : "";
                    if (kv[0].equals("sign")) {
                        sign = URLDecoder.decode(value, "UTF-8");
                        continue;
                    }
                    if (kv[0].equals("nickName")) {
                        value = nickName = URLDecoder.decode(value, "UTF-8");
                    }
                    signed += (signed.isEmpty() ? "" : "&") + kv[0] + "=" + value;
                }
                if (nickName == null || nickName.isEmpty()) {
                    code = 400;
                } else if (!md5(signed + openKey).substring(8, 24).equals(sign)) {
                    code = 403;
                } else {
                    uids.putIfAbsent(nickName, String.valueOf(100000 + uids.size()));
                    code = 200;
                    answer = new JSONObject().put("uid", uids.get(nickName)).put("userName", nickName).toString();
                }
            } else if (path.equals("/activate") || path.equals("/order")) {
                Map<String, String> q = new HashMap<>();
                for (String pair : (raw == null ? "" : raw).split("&")) {
                    String[] kv = pair.split("=", 2);
                    q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String json = q.getOrDefault("json", ""), ext = q.getOrDefault("ext", "");
                if (!appID.equals(q.get("appID")) || !md5(appID + json + ext + openKey).equals(q.get("sign"))) {
                    code = 403;
                } else if (path.equals("/activate")) {
                    code = 200;
                    answer = "{\"state\":\"ok\"}";
                } else {
                    JSONObject order = new JSONObject(json);
                    if (!order.has("uid")) {
                        code = 400;
                    } else {
                        code = 200;
                        answer = new JSONObject().put("id", "FS" + (++orders)).put("orderNo", order.opt("orderNo"))
                                .put("amount", order.opt("amount")).put("productNo", order.opt("productNo"))
                                .put("uid", order.get("uid")).toString();
                    }
                }
            }
        } catch (Exception e) {
            code = 400;
        }
        System.out.println("fusion server: " + ex.getRequestMethod() + " " + path + " -> " + code + " " + answer);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
