/*
 * Checks the FusionInterface behaviour that ExampleAdapter exposes, against a local FusionServer.
 * It covers activation with the right or a wrong open key, login with and without a nickname or
 * uid, ordering before and after login, role data, and getExtInfo. Each test starts a new server
 * and adapter and clears U8SDK's shared ConfigMap. Listener and CallBack results go to heard and
 * pay results to orders, so tests check entries by position. init and login wait on these lists
 * through FusionExample.waitFor.
 */
package com.u8.example;

import static com.u8.example.FusionExample.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.u8.sdk.FusionInterface;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKListener;
import com.u8.sdk.U8SDK;
import com.u8.stubs.FusionServer;
import com.sun.net.httpserver.HttpServer;

import android.app.Activity;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FusionInterfaceTest {
    private FusionServer server;
    private Map<String, String> config;
    /**
     * Entries come in order: the init report, the Device result, then the login answer and the
     * Login result.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Each pay result adds two entries: the flag, then the JSON or the text "null".
     */
    private final List<Object> orders = new CopyOnWriteArrayList<>();
    private ExampleAdapter adapter;

    @Before
    public void setUp() throws Exception {
        server = new FusionServer("10001", "openkey");
        config = FusionExample.config(server.start(0));
        // U8SDK is a singleton and init merges with putAll. Without clearing, a key removed from
        // config in one test, such as NICK_NAME, would survive from an earlier test.
        U8SDK.getInstance().ConfigMap.clear();
        U8SDK.getInstance().setSDKListener(new SDKListener() {
            @Override
            public void onInitResult(InitResult result) {
                heard.add(result.getExtension());
            }

            @Override
            public void onLoginResult(String result) {
                heard.add(result);
            }
        });
        adapter = new ExampleAdapter(new FusionInterface.CallBack() {
            @Override
            public void Login(boolean result) {
                heard.add("Login " + result);
            }

            @Override
            public void Device(boolean result) {
                heard.add("Device " + result);
            }
        }, new FusionInterface.PayCallBack() {
            @Override
            public void results(boolean result, JSONObject jo) {
                orders.add(result);
                orders.add(jo == null ? "null" : jo);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Inits the adapter as a game does and waits for the activation answer. */
    private void init() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        U8SDK.getInstance().init(activity, config);
        adapter.Init(U8SDK.getInstance().getSDKParams());
        // Two entries: the init report and the Device result.
        waitFor(() -> heard.size() >= 2);
    }

    private void login() throws Exception {
        adapter.Login();
        // Waits on the CallBack entry rather than a count, because a failed login adds no listener
        // entry, as loginWithoutNickNameFails shows by finding "Login false" at index 2.
        waitFor(() -> heard.contains("Login true") || heard.contains("Login false"));
    }

    @Test
    public void initReportsInitCodeAndActivatesDevice() throws Exception {
        init();
        // The init report is JSON, and initCode 1 is expected.
        assertEquals(1, new JSONObject(heard.get(0)).getInt("initCode"));
        assertEquals("Device true", heard.get(1));
    }

    @Test
    public void activationWithWrongOpenKeyFails() throws Exception {
        // The server was built with "openkey", so a sign made with this key is expected to be
        // rejected.
        config.put("YD_OPENKEY", "wrong");
        init();
        assertEquals("Device false", heard.get(1));
    }

    @Test
    public void loginGivesServerUidToListener() throws Exception {
        init();
        login();
        JSONObject result = new JSONObject(heard.get(2));
        // The first new nickname gets uid 100000, because FusionServer numbers nicknames from
        // 100000 upward by how many it holds.
        assertEquals("100000", result.getString("uid"));
        // The key field is expected to carry the nickname as configured, spaces and all.
        assertEquals("玩家 1", result.getString("key"));
        assertEquals("Login true", heard.get(3));
    }

    @Test
    public void loginWithoutNickNameFails() throws Exception {
        // Without NICK_NAME the adapter sends no nickName, and FusionServer answers 400.
        config.remove("NICK_NAME");
        init();
        login();
        assertEquals("Login false", heard.get(2));
        // The adapter is expected to show its login failure toast.
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAnswerWithoutUidFails() throws Exception {
        // A separate server answers every request with 200 and "{}", so the login reply carries no
        // uid.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // 2 is the byte length of "{}".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        other.start();
        config.put("LOGIN_URL", "http://127.0.0.1:" + other.getAddress().getPort() + "/login");
        init();
        login();
        // Stopped only after login has answered, which the wait in login ensures.
        other.stop(0);
        assertEquals("Login false", heard.get(2));
    }

    @Test
    public void orderAfterLoginEchoesOrderAndUid() throws Exception {
        init();
        login();
        adapter.Pay(pay());
        // Two entries: the result flag and the order JSON.
        waitFor(() -> orders.size() == 2);
        assertEquals(true, orders.get(0));
        JSONObject order = (JSONObject) orders.get(1);
        // FusionServer echoes orderNo and uid from the order JSON, so these show the adapter put
        // the PayParams order ID and the logged-in uid into it.
        assertEquals("order-1", order.getString("orderNo"));
        assertEquals("100000", order.getString("uid"));
    }

    @Test
    public void orderRefusedWithoutLoginFails() throws Exception {
        init();
        // Without a login the order is expected to lack a uid, which FusionServer answers with
        // 400.
        adapter.Pay(pay());
        waitFor(() -> orders.size() == 2);
        assertEquals(false, orders.get(0));
        // The pay callback got a null JSON, stored as "null" by setUp.
        assertEquals("null", orders.get(1));
        assertEquals("融合下单失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roleDataReachesAdapter() throws Exception {
        init();
        // roleLevel is left out to check that a missing key gives an empty value.
        adapter.SubmitExtraData("{\"roleID\":\"r1\",\"roleName\":\"Hero\",\"serverName\":\"S1\"}");
        assertEquals("roleID=r1 roleName=Hero roleLevel= serverName=S1", adapter.role);
    }

    @Test
    public void extInfoAddsUidToJsonOnly() throws Exception {
        init();
        login();
        // After login, JSON input is expected to come back with YDAccountUserId set to the uid;
        // text that is not JSON is expected back unchanged.
        assertEquals("100000", new JSONObject(adapter.getExtInfo("{\"a\":1}")).getString("YDAccountUserId"));
        assertEquals("not json", adapter.getExtInfo("not json"));
    }

    /**
     * No extension is set, so getExtension gives null for this order.
     */
    private static PayParams pay() {
        PayParams pay = new PayParams();
        pay.setOrderID("order-1");
        pay.setPrice(600);
        return pay;
    }
}
