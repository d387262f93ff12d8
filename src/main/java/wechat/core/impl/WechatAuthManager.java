/*
 * Drives WeChat authorization for login, account binding and plain code fetching. Each of the
 * three public flows calls sendAuth. sendAuth checks that the WeChat app is installed, stores the
 * flow's callback in the shared authCallback field and sends a SendAuth request. When WeChat
 * answers, ResponseDispatcher calls onAuthResponse, which maps the result code and invokes that
 * stored callback. Login and binding then exchange the returned code with UserLoginManager and are
 * throttled through lastRequestTime; registerApp must run first to create wxApi.
 */
package wechat.core.impl;

import static wechat.core.WechatManager.TAG;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.ThirdBindListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.api.param.ThirdPartBindParam;
import com.obronix.common.user.api.param.ThirdPartLoginParam;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.login.callback.AuthCallback;
import app.login.callback.ModelCallback;
import app.login.callback.TokenCallback;
import app.login.callback.UserModelCallback;
import app.login.model.ExtendedLoginInfo;
import app.login.tracking.WechatLoginTracker;
import app.login.util.AppRegisterChecker;
import app.login.util.IdGenerator;
import user.login.UserLoginManager;

public class WechatAuthManager {
    public static final WechatAuthManager instance = new WechatAuthManager();
    /**
     * Time in milliseconds of the last request that passed the throttle; -1 means none has passed
     * yet.
     */
    public long lastRequestTime = -1;
    /**
     * Created on the first registerApp call and reused afterwards.
     */
    public WxApiWrapper wxApi;
    /**
     * App id from the latest registerApp, sent to the server with login and bind requests.
     */
    public String appId;

    public static WechatAuthManager getInstance() {
        return instance;
    }

    public boolean isWechatAppInstalled() {
        IKLog.i(TAG, "isWechatAppInstalled", new Object[0]);
        AppRegisterChecker.checkRegistered(wxApi);
        // Reports false while wxApi is null.
        return wxApi != null && wxApi.isWechatAppInstalled();
    }

    public boolean isWechatBind() {
        IKLog.i(TAG, "isWechatBind", new Object[0]);
        return UserLoginManager.getInstance().isWechatBind();
    }

    public boolean isWxApiRegistered() {
        IKLog.i(TAG, "isWxApiRegistered", new Object[0]);
        AppRegisterChecker.checkRegistered(wxApi);
        return wxApi != null && wxApi.isRegistered();
    }

    /**
     * Only the first of several calls within one second passes. For example, a call at 5000 ms
     * passes and records 5000, one at 5600 is rejected without updating the time, and one at 6100
     * passes. A rejected call makes loginWithWechat or wechatBind return without calling its
     * callback.
     */
    public final boolean isRequestThrottled() {
        if (lastRequestTime != -1 && System.currentTimeMillis() - lastRequestTime < 1000) {
            IKLog.i(TAG, "Multiple requests received in a short period of time", new Object[0]);
            return true;
        }
        lastRequestTime = System.currentTimeMillis();
        return false;
    }

    public void registerApp(Context context, String appId) {
        IKLog.i(TAG, "registerApp", new Object[0]);
        this.appId = appId;
        // A second registerApp keeps the wrapper but re-registers it, which replaces its IWXAPI
        // with one for the new id.
        if (wxApi == null) {
            wxApi = new WxApiWrapper();
        }
        wxApi.registerApp(context, appId);
    }

    public IWXAPI getIwxApi() {
        IKLog.i(TAG, "getIwxApi", new Object[0]);
        AppRegisterChecker.checkRegistered(wxApi);
        return wxApi != null ? wxApi.getApi() : null;
    }

    /**
     * Tracking order is start, then authorize with 0 or the failure code, then login with 0 or the
     * server error code.
     */
    public <T extends NvwaUserModel<? extends NvwaUserProfile>> void loginWithWechat(String scope, String openId, final UserModelCallback<T> callback) {
        IKLog.i(TAG, "loginWithWechat", new Object[0]);
        if (isRequestThrottled()) {
            return;
        }
        WechatLoginTracker.trackStart();
        sendAuth(scope, openId, new ModelCallback<ExtendedLoginInfo>() {
            @Override
            public void onSuccess(ExtendedLoginInfo info) {
                WechatLoginTracker.trackAuthorize(0);
                // nickname holds the authorization code that RespConverter took from
                // SendAuth.Resp; UserLoginManager exchanges it for a user model.
                ThirdPartLoginParam loginParam = ThirdPartLoginParam.newBuilder()
                                                                    .platform("weixin")
                                                                    .appType("android")
                                                                    .code(info.nickname)
                                                                    .appId(appId)
                                                                    .build();
                UserLoginManager.getInstance().loginByThirdpartyParam(loginParam, new ThirdpartyLoginListener<T>() {
                    @Override
                    public void onNewData(T userModel) {
                        callback.onSuccess(userModel);
                        WechatLoginTracker.trackLogin(0);
                    }

                    @Override
                    public void onError(NvwaError error) {
                        callback.onFailed(error.errorCode, error.errorMessage);
                        WechatLoginTracker.trackLogin(error.errorCode);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                // Authorization failures reach the caller with the codes from onAuthResponse, or
                // with -10011 from sendAuth.
                callback.onFailed(code, message);
                WechatLoginTracker.trackAuthorize(code);
            }
        });
    }

    public void wechatBind(final AuthCallback callback) {
        IKLog.i(TAG, "wechatBind", new Object[0]);
        if (isRequestThrottled()) {
            return;
        }
        // Binding passes no scope, so the default scope is used; unlike login, it records no
        // tracking.
        sendAuth(null, null, new ModelCallback<ExtendedLoginInfo>() {
            @Override
            public void onSuccess(ExtendedLoginInfo info) {
                ThirdPartBindParam param = ThirdPartBindParam.newBuilder()
                                                             .platform("weixin")
                                                             .appId(appId)
                                                             .code(info.nickname)
                                                             .build();
                UserLoginManager.getInstance().bindByThirdParty(param, new ThirdBindListener() {
                    @Override
                    public void onError(NvwaError error) {
                        callback.onFailed(error.errorCode, error.errorMessage);
                    }

                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Not throttled, unlike login and bind; it returns the raw authorization code through the
     * callback.
     */
    public void fetchWechatCode(final TokenCallback callback) {
        IKLog.i(TAG, "getWechatCode", new Object[0]);
        sendAuth(null, null, new ModelCallback<ExtendedLoginInfo>() {
            @Override
            public void onSuccess(ExtendedLoginInfo info) {
                callback.onSuccess(info.nickname);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /**
     * Holds the callback of the one pending flow: each sendAuth that gets past the install check
     * replaces it, so a response goes to whichever flow asked last.
     */
    public ModelCallback<ExtendedLoginInfo> authCallback;

    public void sendAuth(String scope, String state, final ModelCallback<ExtendedLoginInfo> callback) {
        IKLog.i(TAG, "sendAuth", new Object[0]);
        AppRegisterChecker.checkRegistered(wxApi);
        // Failing here returns before authCallback is replaced, so any earlier pending flow keeps
        // its callback.
        if (!isWechatAppInstalled()) {
            callback.onFailed(-10011, "Wechat is not installed");
            return;
        }
        authCallback = callback;
        // A null or empty scope, as from bind and fetch, falls back to snsapi_userinfo.
        if (TextUtils.isEmpty(scope)) {
            scope = "snsapi_userinfo";
        }
        // The request state is always a fresh id; the state argument is passed on as the request's
        // openId instead.
        String state1 = IdGenerator.generateId();
        if (wxApi != null) {
            wxApi.sendAuth(scope, state1, state);
        }
    }

    /**
     * Maps the SendAuth result code: 0 calls onSuccess with the whole result; -3, -4 and -5 become
     * -10012, -10014 and -10016; any other code, for example -2, becomes -10013. Nothing happens
     * if authCallback was never set.
     */
    public void onAuthResponse(ExtendedLoginInfo result) {
        IKLog.i(TAG, "errCode =" + result.errorCode + "errMsg = " + result.token, new Object[0]);
        switch (result.errorCode) {
            case 0:
                if (authCallback != null) {
                    authCallback.onSuccess(result);
                }
                break;
            case -3:
                if (authCallback != null) {
                    authCallback.onFailed(-10012, "Wechat handle failure");
                }
                break;
            case -5:
                if (authCallback != null) {
                    authCallback.onFailed(-10016, "Wechat An unknown error");
                }
                break;
            case -4:
                if (authCallback != null) {
                    authCallback.onFailed(-10014, "Wechat user refused");
                }
                break;
            default:
                if (authCallback != null) {
                    authCallback.onFailed(-10013, "Wechat user to cancel");
                }
                break;
        }
    }
}
