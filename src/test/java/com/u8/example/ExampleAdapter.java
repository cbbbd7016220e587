/*
 * Channel adapter built on FusionInterface. It takes its URLs and nickname from the SDKParams it
 * is given and uses the inherited calls for activation, login and ordering. Init fills the
 * inherited sdkParams, activity and callBack fields and then calls DeviceActivation. Login and Pay
 * read sdkParams, so they depend on Init having run.
 */
package com.u8.example;

import com.u8.sdk.FusionInterface;
import com.u8.sdk.PayParams;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The library's example channel adapter: it reads its URLs and nickName from the game's config.
 */
public class ExampleAdapter extends FusionInterface {
    /**
     * Kept until Init copies it into the inherited callBack field.
     */
    private final CallBack initCallBack;
    private final PayCallBack payCallBack;
    /** What SubmitExtraData() read from UserInfo. */
    public String role;

    public ExampleAdapter(CallBack callBack, PayCallBack payCallBack) {
        this.initCallBack = callBack;
        this.payCallBack = payCallBack;
    }

    @Override
    public void Init(SDKParams params) {
        sdkParams = params;
        // Null unless U8SDK.init ran before this.
        activity = U8SDK.getInstance().getContext();
        callBack = initCallBack;
        DeviceActivation(params.getString("ACTIVATE_URL"));
        InitResult();
    }

    @Override
    public void Login() {
        HashMap<String, String> params = new HashMap<>();
        // With no NICK_NAME the map stays empty; FusionInterfaceTest expects that login to fail.
        String nickName = sdkParams.getString("NICK_NAME");
        if (nickName != null) {
            params.put("nickName", nickName);
        }
        GetLogin(params, sdkParams.getString("LOGIN_URL"));
    }

    @Override
    public void SubmitExtraData() {
        // The tests expect a key missing from the submitted JSON to show as empty, as in
        // "roleLevel=".
        role = "roleID=" + UserInfo.getString("roleID") + " roleName=" + UserInfo.getString("roleName")
                + " roleLevel=" + UserInfo.getString("roleLevel") + " serverName=" + UserInfo.getString("serverName");
        System.out.println("role data: " + role);
    }

    @Override
    public void Logout() {
    }

    @Override
    public void Pay(PayParams data) {
        // An empty JSONObject goes in together with the game's PayParams, the configured ORDER_URL
        // and the pay callback.
        GetOrder(new JSONObject(), sdkParams.getString("ORDER_URL"), data, payCallBack);
    }

    @Override
    public void Exit() {
    }
}
