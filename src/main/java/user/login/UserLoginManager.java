/*
 * Logs a user in through several third-party routes and binds third-party accounts to the current
 * user. Each login method sends ListenerDispatcher an onPause, starts a LoginNetManager request,
 * observes it on the Android main thread and hands the response to handleLoginResult. A success
 * with data goes to saveLoginModel, which stores the model in UserSession, fetches the full login
 * result and then sends onDestroy. Server errors go through RiskHandler.parseOldErrorData before
 * they reach the listener. userModelClass, set through setUserModelClass, is passed to every
 * request and every UserSession lookup.
 */
package user.login;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.ThirdBindListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.api.param.ThirdPartBindParam;
import com.obronix.common.user.api.param.ThirdPartLoginParam;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;

import app.json.JsonUtil;
import app.download.response.DownloadResponse;
import app.user.flutter.FlutterUserModelHelper;
import user.listener.ListenerDispatcher;
import user.listener.UserSession;
import app.common.user.core.logintype.mapper.LoginTypeMapper;
import user.risk.RiskHandler;
import user.risk.TypedErrorCallback;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 用户登录管理类：封装处理用户登录逻辑
 */
public class UserLoginManager<T extends NvwaUserModel<? extends NvwaUserProfile>> {

    /**
     * Single shared manager created by getInstance. Because it is raw-typed, the model type in
     * practice comes from whatever class setUserModelClass received.
     */
    public static UserLoginManager instance;

    /**
     * Handed to each LoginNetManager request and to every UserSession.getInstance call. It stays
     * null until setUserModelClass is called.
     */
    public Class<T> userModelClass;

    public static UserLoginManager getInstance() {
        if (instance == null) {
            synchronized (UserLoginManager.class) {
                if (instance == null) {
                    instance = new UserLoginManager();
                }
            }
        }
        return instance;
    }

    public void setUserModelClass(Class<T> userModelClass) {
        this.userModelClass = userModelClass;
    }

    /**
     * Logs in with credentials from a third-party platform. The platform string also picks the
     * login type recorded in the tracking event.
     */
    public void loginByThirdparty(final ThirdpartyLoginListener<T> loginListener,
                                  String platform,
                                  String openid,
                                  String unionid,
                                  String nickname,
                                  String gender,
                                  String accessToken) {
        IKLog.i(UserSDK.TAG, "[loginByThirdparty] start，platform = " + platform);
        // Listeners are paused before the request. onDestroy is sent only after saveLoginModel's
        // fetch succeeds, and the failure paths here send no further lifecycle call.
        ListenerDispatcher.getInstance().onPause();
        LoginNetManager.trilateralLogin(platform, openid, unionid,
                nickname, gender, accessToken, userModelClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleLoginResult(response, platform, loginListener),
                        throwable -> {
                            // A failed request stream never reaches handleLoginResult, so no
                            // tracking event is sent. The listener gets the fixed code -10000
                            // instead of a server code.
                            loginListener.onError(new NvwaError(-10000, "内部异常"));
                            throwable.printStackTrace();
                            IKLog.e(UserSDK.TAG, "[loginByThirdparty] throwable Msg:" + throwable.toString());
                        });
    }

    /**
     * Same flow as loginByThirdparty, but the credentials come bundled in a ThirdPartLoginParam.
     * loginParam.platform selects the tracked login type, and the whole param is logged as JSON.
     */
    public void loginByThirdpartyParam(ThirdPartLoginParam loginParam,
                                       final ThirdpartyLoginListener<T> loginListener) {
        IKLog.i(UserSDK.TAG, "[loginByThirdparty] start，platform = " + JsonUtil.toJson(loginParam));
        ListenerDispatcher.getInstance().onPause();
        LoginNetManager.loginWithThirdPart(loginParam, userModelClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleLoginResult(response, loginParam.platform, loginListener),
                        throwable -> {
                            loginListener.onError(new NvwaError(-10000, "内部异常"));
                            throwable.printStackTrace();
                            IKLog.e(UserSDK.TAG, "[loginByThirdparty] throwable Msg:" + throwable.toString());
                        });
    }

    /**
     * Logs in with a jiguang token. The platform passed on for tracking is the fixed string
     * "jiguang".
     */
    public void loginByJiguang(final ThirdpartyLoginListener<T> loginListener,
                               String jiguangToken) {
        IKLog.i(UserSDK.TAG, "[loginByThirdparty] start，platform = jiguang");
        ListenerDispatcher.getInstance().onPause();
        LoginNetManager.jiguangLogin(jiguangToken, userModelClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleLoginResult(response, "jiguang", loginListener),
                        throwable -> {
                            loginListener.onError(new NvwaError(-10000, "内部异常"));
                            throwable.printStackTrace();
                            IKLog.e(UserSDK.TAG, "[loginByJiguang] throwable Msg:" + throwable.toString());
                        });
    }

    /**
     * Logs in with a shanyan access token and auth code. The platform passed on for tracking is
     * the fixed string "shanyan".
     */
    public void loginByShanyan(final ThirdpartyLoginListener<T> loginListener,
                               String accessToken, String authCode) {
        IKLog.i(UserSDK.TAG, "[loginByThirdparty] start，platform = shanyan");
        ListenerDispatcher.getInstance().onPause();
        LoginNetManager.shanyanLogin(accessToken, authCode, userModelClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleLoginResult(response, "shanyan", loginListener),
                        throwable -> {
                            loginListener.onError(new NvwaError(-10000, "内部异常"));
                            throwable.printStackTrace();
                            IKLog.e(UserSDK.TAG, "[loginByShanyan] throwable Msg:" + throwable.toString());
                        });
    }


    /**
     * Binds a third-party account without pausing the lifecycle listeners. A successful response's
     * bind list is written onto the cached login result, passed to FlutterUserModelHelper, and
     * cached again before onSuccess is called.
     */
    public void bindByThirdParty(ThirdPartBindParam bindParam,
                                 final ThirdBindListener bindListener) {
        IKLog.i(UserSDK.TAG, "[bindByThirdParty] start");
        LoginNetManager.bindThirdPart(bindParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bindInfoDownloadResponse -> {
                    if (bindInfoDownloadResponse.isSuccess()) {
                        PhoneBindInfoModel bindInfoModel = bindInfoDownloadResponse.getData();
                        if (bindInfoModel != null) {
                            // A bind can only be applied to an already cached login result.
                            // Without one, the listener gets -10001 even though the response
                            // reported success.
                            T loginResultModel = UserSession.getInstance(userModelClass).getLoginResult();
                            if (loginResultModel != null) {
                                // Replaces the cached bind list rather than merging into it, so
                                // afterwards the cache holds exactly the list from this response.
                                loginResultModel.bindInfo = bindInfoModel.bindInfo;
                                FlutterUserModelHelper.myUpdateBindInfo(loginResultModel, loginResultModel.bindInfo);
                                UserSession.getInstance(userModelClass).cacheLoginResult(loginResultModel);
                                bindListener.onSuccess();
                                IKLog.i(UserSDK.TAG, "[bindByThirdParty] success");
                            } else {
                                bindListener.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                        } else {
                            bindListener.onError(new NvwaError(-10001, "服务数据异常"));
                            IKLog.e(UserSDK.TAG, "[bindByThirdParty] failed, " +
                                    "errorCode = -10001, errorMessage = 服务数据异常");
                        }
                    } else {
                        bindListener.onError(new NvwaError(bindInfoDownloadResponse.getCode(),
                                bindInfoDownloadResponse.getErrorMessage()));
                        IKLog.e(UserSDK.TAG, "[bindByThirdParty] failed, " +
                                "errorCode = " + bindInfoDownloadResponse.getCode() +
                                ", errorMessage = " + bindInfoDownloadResponse.getErrorMessage());
                    }
                }, throwable -> {
                    // Any stream failure reaches the listener as the fixed code -10000, not as a
                    // server code.
                    bindListener.onError(new NvwaError(-10000, "内部异常"));
                    throwable.printStackTrace();
                    IKLog.e(UserSDK.TAG, "[bindByThirdParty] throwable Msg:" + throwable.toString());
                });
    }


    /**
     * Reads the cached login result and returns true as soon as one bind entry has plat "weixin".
     * A missing model, a null bind list or only null entries all give false.
     */
    public boolean isWechatBind() {
        IKLog.i(UserSDK.TAG, "[方法名称]:isWechatBind");
        T model = UserSession.getInstance(userModelClass).getLoginResult();
        if (model != null && model.bindInfo != null) {
            for (BindInfo bindInfo : model.bindInfo) {
                // A null entry maps to an empty platform, which can never equal "weixin".
                String platTmp = bindInfo == null ? "" : bindInfo.plat;
                if (TextUtils.equals(platTmp, "weixin")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the platform to a login type for tracking, then branches on response.isSuccess. A
     * success with data is handed to saveLoginModel, and a success without data reports -10001.
     * Both success outcomes send the tracking event here. A failure sends it only from the
     * RiskHandler callback, after the error code and message are filled in.
     */
    public final void handleLoginResult(final DownloadResponse<T> response,
                                        String platform,
                                        final ThirdpartyLoginListener<T> loginListener) {
        String loginType = LoginTypeMapper.fromPlatform(platform).getLoginType();
        UserSdkLoginTrackData trackData = new UserSdkLoginTrackData();
        trackData.login_type = loginType;
        // trace_id is set only when the raw response is present; otherwise the event goes out
        // without it.
        if (response.getInfo() != null) {
            trackData.trace_id = response.getInfo().traceId;
        }
        if (response.isSuccess()) {
            T model = response.getData();
            if (model != null) {
                saveLoginModel(model, response.getInfoBody(), userModelClass, loginListener);
                IKLog.i(UserSDK.TAG, "[loginByThirdparty] success");
            } else {
                loginListener.onError(new NvwaError(-10001, "服务数据异常"));
                trackData.err_code = "-10001";
                trackData.err_msg = "服务数据异常";
                IKLog.e(UserSDK.TAG, "[loginByThirdparty] failed, errorCode = -10001, errorMsg = 服务数据异常");
            }
            // When data was present, the event carries no error fields, whatever the outcome of
            // the fetch started in saveLoginModel.
            Trackers.getInstance().sendTrackData(trackData);
        } else {
            // Every branch of parseOldErrorData ends by passing this response's own code and
            // message to the callback on the main thread. The listener therefore sees the server's
            // code, for example 633, not a local one.
            RiskHandler.getInstance().parseOldErrorData(response, userModelClass,
                    new TypedErrorCallback<T>() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            loginListener.onError(new NvwaError(errorCode, errorMessage));
                            // The int code is stored as text, so 633 becomes "633".
                            trackData.err_code = errorCode + "";
                            trackData.err_msg = errorMessage;
                            Trackers.getInstance().sendTrackData(trackData);
                            IKLog.e(UserSDK.TAG, "[loginByThirdparty] failed, errorCode = " +
                                    errorCode + ", errorMsg = " + errorMessage);
                        }
                    });
        }
    }

    /**
     * Passes the raw info body to FlutterUserModelHelper, records the model through
     * UserSession.onLogin, then fetches the login result for model.uid. The listener receives the
     * fetched model, not the one from the login response, and onDestroy goes to the lifecycle
     * listeners only after that. If the fetch fails, the listener gets the same code and message,
     * and the session's user data is cleared after being told.
     */
    public final void saveLoginModel(final T model,
                                     String infoBody,
                                     final Class<T> modelClass,
                                     final ThirdpartyLoginListener<T> loginListener) {
        FlutterUserModelHelper.mayHandleOriginData(model, infoBody);
        UserSession.getInstance(modelClass).onLogin(model);
        UserSession.getInstance(modelClass).fetchLoginResult(model.uid, new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T fetchModel) {
                loginListener.onNewData(fetchModel);
                ListenerDispatcher.getInstance().onDestroy();
            }

            @Override
            public void onError(NvwaError error) {
                loginListener.onError(new NvwaError(error.errorCode, error.errorMessage));
                UserSession.getInstance(modelClass).clearUserData();
            }
        });
    }
}
