/*
 * Public entry point for WeChat login and binding: one shared instance that hands every call
 * straight to the WechatAuthManager singleton, which does the throttling, the WeChat request and
 * the server exchange.
 */
package wechat.core;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.NvwaUserModel;

import app.login.callback.AuthCallback;
import app.login.callback.UserModelCallback;
import wechat.core.impl.WechatAuthManager;

public class WechatManager {
    public static String TAG = "NvwaWechatManager";
    public static final WechatManager instance = new WechatManager();

    public static WechatManager getInstance() {
        return instance;
    }

    /**
     * The value passed as state ends up as the SendAuth request's openId, set only when non-empty;
     * the request's own state is generated later.
     */
    public <T extends NvwaUserModel<? extends NvwaUserProfile>> void loginWithWechat(String scope, String state, UserModelCallback<T> callback) {
        WechatAuthManager.getInstance().loginWithWechat(scope, state, callback);
    }

    public void wechatBind(AuthCallback callback) {
        WechatAuthManager.getInstance().wechatBind(callback);
    }

    public boolean isWechatBind() {
        return WechatAuthManager.getInstance().isWechatBind();
    }
}
