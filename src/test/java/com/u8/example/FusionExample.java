/*
 * Runs one full game session against a local FusionServer. It starts the server on a free port,
 * configures U8SDK with the server's URLs, and registers listeners that append to a shared list.
 * It then calls the adapter's Init, Login, SubmitExtraData and Pay in turn. After each network
 * step it waits on the list's size while pumping Robolectric's main looper, which delivers the
 * results that ControlModel posts there. FusionInterfaceTest reuses config and waitFor.
 */
package com.u8.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.u8.sdk.FusionInterface;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKListener;
import com.u8.sdk.U8SDK;
import com.u8.stubs.FusionServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part: starts the fusion server stand-in, configures U8SDK, and runs the example adapter.
 * Run it with: mvn -B test -Dtest=FusionExample
 */
@RunWith(RobolectricTestRunner.class)
public class FusionExample {

    /** The config a game passes to U8SDK.init, pointed at the stand-in at base. */
    static Map<String, String> config(String base) {
        Map<String, String> config = new HashMap<>();
        config.put("YD_APPID", "10001");
        config.put("YD_OPENKEY", "openkey");
        config.put("YD_PRODUCTNO", "P100");
        config.put("GAME_NAME", "Example Game");
        // The nickname has a space and non-ASCII characters; FusionServer URL-decodes it before
        // checking the login sign, and FusionInterfaceTest expects it back unchanged.
        config.put("NICK_NAME", "玩家 1");
        config.put("ACTIVATE_URL", base + "/activate");
        config.put("LOGIN_URL", base + "/login");
        config.put("ORDER_URL", base + "/order");
        return config;
    }

    /** Idles the main looper until done, for 10 seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10-second limit.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs the tasks ControlModel posted to the main looper; without this the callbacks
            // would not reach the list.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    @Test
    public void run() throws Exception {
        FusionServer server = new FusionServer("10001", "openkey");
        // Port 0 lets the system pick a free port, which the returned base URL carries.
        String base = server.start(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CopyOnWriteArrayList lets waitFor's conditions read the list while entries are added.
        final List<String> results = new CopyOnWriteArrayList<>();
        U8SDK.getInstance().init(activity, config(base));
        U8SDK.getInstance().setSDKListener(new SDKListener() {
            @Override
            public void onInitResult(InitResult result) {
                results.add("init: " + result.getExtension());
            }

            @Override
            public void onLoginResult(String result) {
                results.add("login: " + result);
            }
        });
        ExampleAdapter adapter = new ExampleAdapter(new FusionInterface.CallBack() {
            @Override
            public void Login(boolean result) {
                results.add("Login(" + result + ")");
            }

            @Override
            public void Device(boolean result) {
                results.add("Device(" + result + ")");
            }
        }, new FusionInterface.PayCallBack() {
            @Override
            public void results(boolean result, JSONObject jo) {
                results.add("order: " + result + " " + jo);
            }
        });

        adapter.Init(U8SDK.getInstance().getSDKParams());
        // Two entries: the init report from the listener and Device(...) from the CallBack.
        waitFor(() -> results.size() >= 2);
        adapter.Login();
        // The login answer from the listener and Login(...) from the CallBack bring the count to
        // four.
        waitFor(() -> results.size() >= 4);
        // Not awaited, because neither listener adds an entry for role data.
        adapter.SubmitExtraData("{\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"serverName\":\"S1\"}");
        PayParams pay = new PayParams();
        pay.setOrderID("order-1");
        pay.setPrice(600);
        pay.setExtension("example");
        adapter.Pay(pay);
        // Only the pay callback adds the fifth entry.
        waitFor(() -> results.size() >= 5);
        for (String line : results) {
            System.out.println(line);
        }
        server.stop();
    }
}
