/*
 * Thin holder for the WeChat SDK's IWXAPI: registerApp creates and registers it, and the other
 * methods read or use it, so registerApp must be called before any of them.
 */
package wechat.core.impl;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信 SDK 封装
 */
public class WxApiWrapper {
    public boolean registered;
    public IWXAPI api;

    public void registerApp(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId);
        // Keeps the SDK's registration result for isRegistered.
        registered = api.registerApp(appId);
    }

    public boolean isWechatAppInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isRegistered() {
        return registered;
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * The third argument is set as the request's openId only when non-empty; null or empty leaves
     * the SDK default.
     */
    public void sendAuth(String scope, String state, String openId) {
        SendAuth.Req request = new SendAuth.Req();
        request.scope = scope;
        request.state = state;
        if (!TextUtils.isEmpty(openId)) {
            request.openId = openId;
        }
        api.sendReq(request);
    }
}
