/*
 * Abstract base for a channel adapter: subclasses implement Init, Login, Pay and the other
 * abstract entry points and reuse the protected helpers for server calls. DeviceActivation should
 * run first, because it fills AppId, OpenKey, ProductNo and GameName from U8SDK's ConfigMap, and
 * those fields sign every later request. GetLogin stores the server's uid and userName in Uid and
 * UserName. GetOrder and getExtInfo then put Uid into the order payload, so an order placed before
 * a successful login carries a null uid. Results go back through U8SDK's onInitResult and
 * onLoginResult, the optional CallBack, and PayCallBack.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.u8.control.ControlModel;
import com.u8.control.MutilChannelPackageUtils;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FusionInterface {

    /**
     * Request state shared by all helpers: OpenKey, AppId, ProductNo and GameName are set by
     * DeviceActivation, and Uid and UserName by a successful GetLogin.
     */
    protected  String
            OpenKey,
            AppId,
            ProductNo,
            Uid,
            UserName,
            GameName;
    /**
     * Replaced on each SubmitExtraData(String) call; subclasses read it in their no-argument
     * SubmitExtraData.
     */
    protected UserExtraObject UserInfo;

    /**
     * Must be set by the subclass before the helpers run, since they use it for
     * PackageUtils.buildExt and for toasts.
     */
    protected Activity activity;
    protected SDKParams sdkParams;
    /**
     * Optional listener; every use is checked for null first.
     */
    protected CallBack callBack;
    /**
     * results receives false with a null object on failure, or true with the parsed server
     * response.
     */
    public interface PayCallBack {
        void results(boolean result,JSONObject jo);
    }

    public interface CallBack{
        void Login(boolean result);
        void Device(boolean result);
    }
    
    
    /**
     * Always reports success with initCode 1; if a put throws, the exception is only printed and
     * the partly filled JSON is still sent.
     */
    protected void InitResult(){
        JSONObject jo = new JSONObject();
        try {
            jo.put("initCode", 1);
            jo.put("initMessage", "初始化成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InitResult initResult = new InitResult();
        initResult.setExtension(jo.toString());
        U8SDK.getInstance().onInitResult(initResult);
    }
    public abstract void Init(SDKParams params);
    public abstract void Login();
    public abstract void SubmitExtraData();
    /**
     * Parses the raw string into UserInfo before delegating, so the subclass's no-argument
     * overload sees the new data.
     */
    public void SubmitExtraData(String ExtraData){
        Log.e("U8SDK-USER",ExtraData);
        UserInfo  = new UserExtraObject(ExtraData);
        this.SubmitExtraData();
    }
    public abstract void Logout();
    public abstract void Pay(PayParams data);
    public abstract void Exit();
    
    /**
     * params must already contain "nickName". Without it, get() returns null, encode() throws,
     * and the request is sent with an empty body.
     */
    protected void GetLogin(HashMap<String,String> params,String url){
        String p  = "";
        try {
            params.put("adId","");
            params.put("appID",AppId);
            params.put("ext",PackageUtils.buildExt(activity));
            params.put("channelId", MutilChannelPackageUtils.getChannelFromMeta());
            // The signature is computed before nickName is URL-encoded, so it covers the raw
            // nickname while the body carries the encoded one. The one-argument encode uses the
            // platform default charset.
            String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params),OpenKey));
            params.put("nickName", URLEncoder.encode(params.get("nickName"),"UTF-8"));
            p = PackageUtils.mapToString(params)+"&sign="+sign;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ControlModel.getInstance().toLogin(url, p, new RequestCallback() {
            @Override
            public void onFail(String message) {
                // The toast is posted through runOnUiThread, so it shows on the UI thread
                // whichever thread delivers onFail.
                activity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        Toast.makeText(activity,"登陆失败",Toast.LENGTH_SHORT).show();
                    }
                });
                if(callBack != null ){
                    callBack.Login(false);
                }
            }

            @Override
            public void onSuccess(String content) {
                Log.e("U8SDK","content:" + content);
                try {
                    // A response without uid or userName throws here, reports Login(false) and
                    // skips onLoginResult. Uid keeps its new value if only userName is missing.
                    JSONObject json = new JSONObject(content);
                    Uid = json.getString("uid");
                    UserName = json.getString("userName");
                    JSONObject loginResult = new JSONObject();
                    loginResult.put("uid",Uid);
                    // The key field of the login result carries the user name.
                    loginResult.put("key",UserName);
                    U8SDK.getInstance().onLoginResult(loginResult.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(callBack != null ){
                        callBack.Login(false);
                    }
                    return;
                }
                if(callBack != null ){
                    callBack.Login(true);
                }
            }
        });
    }
    
    /**
     * Fills obj with the order fields, signs it together with an ext block and sends it;
     * payCallBack receives the parsed response or false.
     */
    protected void GetOrder(JSONObject obj, String url, PayParams params,final PayCallBack payCallBack){
        try {
            obj.put("orderNo",params.getOrderID());
            obj.put("productNo",ProductNo);
            obj.put("appCode","0");
            // amount and reservedParams are sent as strings by concatenating with an empty string;
            // for example, a price of 6 becomes "6".
            obj.put("amount",""+params.getPrice());
            obj.put("uid",Uid);
            obj.put("reservedParams",""+params.getExtension());
        } catch (JSONException e) {
            payCallBack.results(false,null);
            e.printStackTrace();
        }
        // ext is the package ext JSON with YDAccountUserId added from Uid.
        final String ext = getExtInfo(PackageUtils.buildExt(activity));
        final String json = obj.toString();
        HashMap<String,String> p = new HashMap<>();
        try {
            p.put("appID",AppId);
            p.put("json",URLEncoder.encode(json,"UTF-8"));
            p.put("ext",URLEncoder.encode(ext,"UTF-8"));
            // The sign is computed on the unencoded json and ext, while the body carries their
            // URL-encoded forms.
            p.put("sign",URLEncoder.encode(SignUtils.getSign(AppId,json,ext,OpenKey),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            payCallBack.results(false,null);
            e.printStackTrace();
        }
        Log.e("U8SDK-GetOrder","下单");
        ControlModel.getInstance().getRequest(url, PackageUtils.mapToString(p), new RequestCallback() {
            @Override
            public void onFail(String message) {
                Log.e("U8SDK-GetOrder","失败 "+message);
                Toast.makeText(activity,"融合下单失败",Toast.LENGTH_SHORT).show();
                payCallBack.results(false,null);
            }

            @Override
            public void onSuccess(String message) {
                Log.e("U8SDK-GetOrder","成功");
                try {
                    // A response that is not a JSON object is reported as a failure.
                    JSONObject obj = new JSONObject(message);
                    payCallBack.results(true,obj);
                } catch (JSONException e) {
                    payCallBack.results(false,null);
                    e.printStackTrace();
                }
            }
        });
    }


    protected void DeviceActivation(String Url){
        if(sdkParams == null){
            Log.e("U8SDK-init-sdk1","null");
            sdkParams = U8SDK.getInstance().getSDKParams();
        }
        if(sdkParams == null){
            Log.e("U8SDK-init-sdk2","null");
        }
        // ConfigMap must hold all four keys; a missing key returns null, and trim() then throws
        // before any request is sent.
        AppId = U8SDK.getInstance().ConfigMap.get("YD_APPID").trim();
        OpenKey = U8SDK.getInstance().ConfigMap.get("YD_OPENKEY").trim();
        ProductNo = U8SDK.getInstance().ConfigMap.get("YD_PRODUCTNO").trim();
        GameName = U8SDK.getInstance().ConfigMap.get("GAME_NAME").trim();
        Log.e("U8SDK-init",AppId+"    "+GameName+"   "+ProductNo);
        
        String ext = PackageUtils.buildExt(activity);
        HashMap<String,String> p = new HashMap<>();
        try {
            p.put("appID", AppId);
            // Activation sends an empty JSON object as payload and signs the same "{}" string.
            p.put("json", URLEncoder.encode("{}","UTF-8"));
            p.put("ext", URLEncoder.encode(ext,"UTF-8"));
            p.put("sign", URLEncoder.encode(SignUtils.getSign(AppId, "{}", ext, OpenKey),"UTF-8"));
        } catch (Exception e) {

        }
        // Only callBack learns the outcome; the success body is logged but not parsed.
        ControlModel.getInstance().getRequest(Url, PackageUtils.mapToString(p), new RequestCallback() {
            @Override
            public void onFail(String message) {
                Log.e("U8SDK-Device", "激活失败:"+message);
                if(callBack != null){
                    callBack.Device(false);
                }
            }

            @Override
            public void onSuccess(String message) {
                Log.e("U8SDK-Device", "激活成功：" + message);
                if(callBack != null){
                    callBack.Device(true);
                }
                
            }
        });
    }
    /**
     * 融合扩展字段上传数据
     */
    public String getExtInfo(String ext){
        // Adds Uid to the ext JSON. If ext does not parse as a JSON object, the original string is
        // returned unchanged, without the user id.
        try {
            JSONObject extJson = new JSONObject(ext);
            extJson.put("YDAccountUserId",Uid);
            return extJson.toString();
        } catch (JSONException e) {
            Log.e("U8SDK", "getExtInfo parse ext info error!");
        }
        return ext;
    }
}
