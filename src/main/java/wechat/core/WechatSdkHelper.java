/*
 * Lower-level WeChat hooks exposed through one shared instance: registering the app id, checking
 * for the WeChat app and fetching a raw authorization code all go to WechatAuthManager, while
 * response listeners are added to ResponseDispatcher.
 */
package wechat.core;

import android.content.Context;

import app.login.callback.ModelListener;
import app.login.callback.TokenCallback;
import wechat.core.impl.ResponseDispatcher;
import wechat.core.impl.WechatAuthManager;

public class WechatSdkHelper {
    public static final WechatSdkHelper instance = new WechatSdkHelper();

    public static WechatSdkHelper getInstance() {
        return instance;
    }

    public void registerApp(Context context, String appId) {
        WechatAuthManager.getInstance().registerApp(context, appId);
    }

    public boolean isWechatAppInstalled() {
        return WechatAuthManager.getInstance().isWechatAppInstalled();
    }

    public void fetchWechatCode(TokenCallback callback) {
        WechatAuthManager.getInstance().fetchWechatCode(callback);
    }

    /**
     * Listeners receive only non-login responses, and adding the same listener twice has no
     * effect.
     */
    public void addResponseListener(ModelListener listener) {
        ResponseDispatcher.getInstance().addListener(listener);
    }
}
