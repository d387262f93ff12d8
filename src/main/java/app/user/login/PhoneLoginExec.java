/*
 * Runs the phone-number account flows: requesting SMS codes, logging in by code or by password,
 * binding and rebinding a phone, checking account status, verifying a code, setting a password,
 * logging off and checking the session. Most flows validate input, call LoginNetManager and report
 * to a listener, with failures as NvwaError. Every send* method chains a doOnNext that handles
 * failed responses, a filter passing only successes, and a main-thread subscriber. One shared
 * instance holds state: codeSources carries request ids and tokens from a request step to its
 * later check step, and codeVerification carries risk-check data between password login attempts.
 */
package app.user.login;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.AccountCheckRespondModel;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneCheckListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.PhonePwdListener;
import com.obronix.common.user.api.login.PhoneVerifierListener;
import com.obronix.common.user.email.EmailCodeRespondModel;
import com.obronix.common.user.email.EmailTokenRespondModel;
import com.obronix.common.user.entities.CodeCheckInfo;
import com.obronix.common.user.entities.RiskCheckInfo;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;
import com.obronix.common.user.risk.CodeVerificationEntity;
import com.obronix.common.user.risk.ErrorDataEntity;
import com.obronix.common.user.trackData.UserSdkChecksessionTrackData;
import com.obronix.common.user.trackData.UserSdkLoginGetPhoneCodeTrackData;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.user.trackData.UserSdkLogoffTrackData;

import app.download.response.DownloadResponse;
import app.user.flutter.FlutterUserModelHelper;
import user.listener.ListenerDispatcher;
import user.listener.UserSession;
import user.risk.ErrorCallback;
import user.risk.RiskHandler;
import app.user.util.AreaCodeFormatter;
import app.user.util.LoginInputFormatter;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

/**
 * T is the app's user model. getInstance creates a raw PhoneLoginExec, so the shared object is not
 * tied to one model type; the Class<T> passed to each method selects the UserSession instance and
 * is the type handed to LoginNetManager.
 */
public class PhoneLoginExec<T extends NvwaUserModel> extends BaseLoginExec {

    /**
     * Set once by getInstance and not cleared by release. After release, getInstance keeps
     * returning this object with codeSources empty.
     */
    public static volatile PhoneLoginExec instance;
    /**
     * 获取验证码时返回的request_id，以及验证后的账号token
     */
    public Map<String, String> codeSources = new HashMap();
    /**
     * Carries the code request id and the risk request token for password login.
     * sendPhoneLoginCode sets requestId on success, handleLoginFailure sets both from a 645
     * response, and loginWithPhoneCode reads both when a code is supplied. handleLoginFailure
     * writes from doOnNext, ahead of the main-thread switch, so its writes happen on the thread
     * that emitted the response. release leaves this object as it is.
     */
    public CodeVerificationEntity codeVerification = new CodeVerificationEntity();


    /**
     * 销毁该对象
     */
    @Override
    public void release() {
        // The map itself stays, so later flows on this shared instance can still store their ids.
        if (codeSources != null) {
            codeSources.clear();
        }
    }

    /**
     * <pre>
     *     手机快捷登录
     * </pre>
     */
    public void loginByPhoneCode(String areaCode, String onlyPhoneNum, String loginCode,
                                 Class<T> cls, PhoneLoginListener mCallback) {
        IKLog.i(UserSDK.TAG, "[phoneLogin] start" +
                ", areaCode = " + areaCode +
                ", onlyPhoneNum = " + onlyPhoneNum +
                ", code = " + loginCode, new Object[0]);
        // Inputs are checked in order, area code first, so a call with both empty reports only
        // -10031; each failed check returns before any request is made or any dispatcher call.
        // Most entry points below repeat this order.
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }

        // Called only after both inputs pass, just before the request. On success,
        // loadProfileAfterLogin later calls onDestroy on the same dispatcher; the error branches
        // of sendPhoneLogin and loadProfileAfterLogin make no further dispatcher call.
        ListenerDispatcher.getInstance().onPause();
        // formatPhone normalises the area code itself, so the number matches the code request's.
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // authKey is null on this path. The login sends the request id stored under
        // code_source_phone_login by the last successful sendPhoneLoginCode, or an empty string if
        // that key is absent.
        sendPhoneLogin(loginCode, phoneNum, null, cls, mCallback);
    }


    /**
     * Double-checked locking: the first null test avoids taking the lock once the instance exists,
     * and the second, inside the lock, stops two threads that both saw null from creating separate
     * instances. The field is volatile so a thread that sees it non-null also sees a fully
     * constructed object.
     */
    public static PhoneLoginExec getInstance() {
        if (instance == null) {
            synchronized (PhoneLoginExec.class) {
                if (instance == null) {
                    instance = new PhoneLoginExec();
                }
            }
        }
        return instance;
    }


    /**
     * <pre>
     *     请求手机登录验证码
     * </pre>
     */
    public void requestPhoneLoginCode(String areaCode, String onlyPhoneNum, final PhoneLoginCodeListener mCallback) {
        IKLog.i(UserSDK.TAG, "[getPhoneLoginCode] start" +
                ", areaCode = " + areaCode +
                ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);

        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }


        // The area code is normalised first and that same value goes both into formatPhone and
        // into the request, so the number and the separate area-code field sent to LoginNetManager
        // agree.
        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // The three risk fields are null on a first request; sendPhoneLoginCode is public, so a
        // caller holding a repeatToken, invisibleTicket or uid can call it directly with them.
        sendPhoneLoginCode(phoneNum, areaCode, null, null, null, mCallback);
    }

    /**
     * 发送电话号码以获取短信验证码
     */
    public final void sendPhoneLoginCode(String phoneNum, String areaCode, String repeatToken,
                                         String invisibleTicket, String uid, final PhoneLoginCodeListener mCallback) {
        // Taken before the request is built, so the tracked duration covers the whole round trip
        // up to the response.
        final long startTime = System.currentTimeMillis();


        // Order of the chain matters. doOnNext sees every response first and starts failure
        // reporting through PhoneLoginCodeCallback; filter then records tracking for every
        // response and lets only successes through; observeOn moves what is left to the main
        // thread, so the subscriber that writes codeSources and calls onSuccess runs there.
        // doOnNext and filter run on whatever thread emits the response.
        LoginNetManager.sendPhoneLoginCode(phoneNum, areaCode, repeatToken, invisibleTicket, uid)
                .doOnNext(new PhoneLoginCodeCallback(this, mCallback, phoneNum, areaCode))
                .filter(new Func1<DownloadResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<PhoneCodeRespondModel> downloadResponse) {
                        // Tracking is built for every response, failed or not, before the filter
                        // decides. duration is elapsed milliseconds as text: a start at 1000 and a
                        // response at 1350 give "350".
                        UserSdkLoginGetPhoneCodeTrackData data = new UserSdkLoginGetPhoneCodeTrackData();
                        data.duration = System.currentTimeMillis() - startTime + "";
                        data.err_code = downloadResponse.getCode() + "";
                        data.err_msg = downloadResponse.getErrorMessage();
                        // trace_id stays unset when the response carries no info block.
                        if (downloadResponse.getInfo() != null) {
                            data.trace_id = downloadResponse.getInfo().traceId;
                        }
                        Trackers.getInstance().sendTrackData(data);
                        // Failed responses stop here. The subscriber never sees them, so their
                        // only report is the one PhoneLoginCodeCallback started through
                        // RiskHandler, and that happens only when mCallback is non-null.
                        return downloadResponse.isSuccess();
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<PhoneCodeRespondModel> downloadResponse) {
                        // A success without data is reported as -10001 and stores nothing, so a
                        // later login still sends the previous request id, if one was stored.
                        if (downloadResponse.getData() == null) {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[getLoginCodeWithPhone] failed" +
                                    ", errorCode = -10001" +
                                    ", errorMessage = 服务数据异常", new Object[0]);
                        } else {
                            String request_id = downloadResponse.getData().request_id;
                            // The id is kept in two places with different readers: sendPhoneLogin
                            // reads the map entry for code login, and loginWithPhoneCode reads
                            // codeVerification.requestId for password login with a code. A later
                            // 645 password-login failure can replace the latter.
                            codeSources.put("code_source_phone_login", request_id);
                            codeVerification.requestId = request_id;
                            if (mCallback != null) {
                                // The listener is told only after the id is stored, so a login
                                // started from onSuccess already finds it in codeSources.
                                mCallback.onSuccess();
                            }
                            IKLog.i(UserSDK.TAG, "[getPhoneLoginCode] success", new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A stream error ends the subscription and is reported as -10000, without
                        // going through RiskHandler.
                        throwable.printStackTrace();
                        mCallback.onError(new NvwaError(-10000, "内部异常"));
                        IKLog.e(UserSDK.TAG, "[getPhoneLoginCode] throwable" +
                                " Msg:" + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * <pre>
     *     请求手机换绑/绑定验证码
     * </pre>
     */
    public void requestPhoneBindCode(String areaCode, String onlyPhoneNum, final PhoneBindCodeListener mCallback) {
        IKLog.i(UserSDK.TAG, "[getPhoneBindCode] start" +
                ", areaCode = " + areaCode +
                ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getPhoneBindCode] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getPhoneBindCode] onlyPhoneNum = null", new Object[0]);
            return;
        }

        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        sendBindPhoneCodeWith(phoneNum, areaCode, null, null, null, mCallback);
    }

    /**
     * Same chain as sendPhoneLoginCode without the tracking: its filter only tests isSuccess.
     * Failures reach the listener only through PhoneBindCodeCallback and RiskHandler, and only
     * when mCallback is non-null.
     */
    public final void sendBindPhoneCodeWith(String phoneNum, String areaCode, String repeatToken,
                                            String invisibleTicket, String uid, final PhoneBindCodeListener mCallback) {
        LoginNetManager.sendBindPhoneCode(phoneNum, areaCode, repeatToken, invisibleTicket, uid)
                .doOnNext(new PhoneBindCodeCallback(this, mCallback, phoneNum, areaCode))
                .filter(new Func1<DownloadResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<PhoneCodeRespondModel> downloadResponse) {
                        return downloadResponse.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<PhoneCodeRespondModel> downloadResponse) {
                        if (downloadResponse.getData() == null) {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[getPhoneBindCode] failed" +
                                    ", errorCode = -10001" +
                                    ", errorMessage = 服务数据异常", new Object[0]);
                        } else {
                            // phoneBind reads this id back with getCodeSource, so the bind must
                            // follow a successful code request; each new request replaces the
                            // stored id.
                            codeSources.put("code_source_phone_bind", downloadResponse.getData().request_id);
                            if (mCallback != null) {
                                mCallback.onSuccess();
                            }
                            IKLog.i(UserSDK.TAG, "[getPhoneBindCode] success", new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mCallback.onError(new NvwaError(-10000, "内部异常"));
                        IKLog.e(UserSDK.TAG, "[getPhoneBindCode] throwable" +
                                " Msg: " + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * <pre>
     *     获取旧手机解绑（当前已登录的手机）验证码
     * </pre>
     */
    public void requestOldPhoneRebindCode(String areaCode, String onlyPhoneNum, long uid, final OldPhoneRebindCodeListener mCallback) {
        IKLog.i(UserSDK.TAG, "[getOldPhoneReBindCode] start" +
                ", areaCode = " + areaCode +
                ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] onlyPhoneNum = null", new Object[0]);
            return;
        }

        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        sendOldPhoneRebindCode(uid, areaCode, phoneNum, null, null, null, mCallback);
    }

    /**
     * backupId takes the slot that uid has in the other send methods, while uid is a separate
     * leading argument; requestOldPhoneRebindCode passes null for all three risk fields.
     */
    public final void sendOldPhoneRebindCode(long uid, String areaCode, String phoneNum, String repeatToken,
                                             String invisibleTicket, String backupId, final OldPhoneRebindCodeListener mCallback) {
        LoginNetManager.sendOldPhoneRebindCode(areaCode, phoneNum, uid, repeatToken, invisibleTicket, backupId)
                .doOnNext(new OldRebindCodeCallback(this, mCallback, uid, areaCode, phoneNum))
                .filter(new Func1<DownloadResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<PhoneCodeRespondModel> downloadResponse) {
                        return downloadResponse.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<PhoneCodeRespondModel> downloadResponse) {
                        if (downloadResponse.getData() == null) {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] failed" +
                                    ", errorCode = -10001" +
                                    ", errorMessage = 服务数据异常", new Object[0]);
                        } else {
                            // checkOldPhoneRebind reads this entry to verify the code the user
                            // typed; a new old-phone code request replaces it.
                            codeSources.put("code_source_old_phone_rebind", downloadResponse.getData().request_id);

                            if (mCallback != null) {
                                mCallback.onSuccess();
                            }
                            IKLog.i(UserSDK.TAG, "[getOldPhoneReBindCode] success", new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mCallback.onError(new NvwaError(-10000, "内部异常"));
                        IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] throwable" +
                                " Msg:" + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * <pre>
     *     获取新手机换绑验证码
     * </pre>
     */
    public void requestNewPhoneRebindCode(String areaCode, String onlyPhoneNum, long uid,
                                          int checkType, String codeRequestId,
                                          final NewPhoneRebindCodeListener mCallback) {
        IKLog.i(UserSDK.TAG, "[getNewPhoneReBindCode] start" +
                ", areaCode = " + areaCode +
                ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);

        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] onlyPhoneNum = null", new Object[0]);
            return;
        }

        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // checkType and codeRequestId are passed through unchanged; the three risk fields start as
        // null, as in the other request methods.
        sendNewPhoneRebindCode(areaCode, phoneNum, uid, checkType, codeRequestId, null, null, null, mCallback);
    }

    /**
     * 发送电话号码以获取新的手机解绑登录验证码
     */
    public final void sendNewPhoneRebindCode(String areaCode, String phoneNum, long uid, int checkType,
                                             String codeRequestId, String repeatToken,
                                             String invisibleTicket, String backupId, final NewPhoneRebindCodeListener mCallback) {
        LoginNetManager.sendNewPhoneRebindCode(areaCode, phoneNum, uid, checkType, codeRequestId, repeatToken, invisibleTicket, backupId)
                .doOnNext(new NewRebindCodeCallback(this, mCallback, areaCode, phoneNum, uid, checkType, codeRequestId))
                .filter(new Func1<DownloadResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<PhoneCodeRespondModel> downloadResponse) {
                        return downloadResponse.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<PhoneCodeRespondModel> downloadResponse) {
                        if (downloadResponse.getData() == null) {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] failed" +
                                    ", errorCode = -10001" +
                                    ", errorMessage = 服务数据异常", new Object[0]);
                        } else {
                            // Read back by checkNewPhoneRebind. The key is separate from the
                            // old-phone one, so both code ids can be held at once during a rebind.
                            codeSources.put("code_source_new_phone_rebind", downloadResponse.getData().request_id);

                            if (mCallback != null) {
                                mCallback.onSuccess();
                            }
                            IKLog.i(UserSDK.TAG, "[getNewPhoneReBindCode] success", new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mCallback.onError(new NvwaError(-10000, "内部异常"));
                        IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] throwable" +
                                " Msg: " + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * <pre>
     *     发送登录请求
     * </pre>
     *
     * @param phoneNum 带国家码的手机号
     * @param code     手机号收到的验证码
     */
    public final void sendPhoneLogin(String code, String phoneNum, String authKey, Class<T> cls, final PhoneLoginListener mCallback) {
        final long startTime = System.currentTimeMillis();
        // The request id comes from the map at call time, not from the code-request response
        // directly; an absent key sends an empty string.
        LoginNetManager.phoneLogin(phoneNum, code, getCodeSource("code_source_phone_login"), authKey, cls)
                .doOnNext(new PhoneLoginCallback(this, mCallback, code, phoneNum, cls))
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> downloadResponse) {
                        UserSdkLoginTrackData data = new UserSdkLoginTrackData();
                        // login_type marks this as the code-login path in tracking;
                        // sendPhoneLoginWithRisk sends "12" for the password path.
                        data.login_type = "1";
                        data.duration = System.currentTimeMillis() - startTime + "";
                        data.err_code = downloadResponse.getCode() + "";
                        data.err_msg = downloadResponse.getErrorMessage();
                        if (downloadResponse.getInfo() != null) {
                            data.trace_id = downloadResponse.getInfo().traceId;
                        }
                        Trackers.getInstance().sendTrackData(data);
                        return downloadResponse.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> userModelNetResponse) {
                        // Only successful responses reach here; a null user model is still
                        // reported as -10001 and no session state changes.
                        if (userModelNetResponse.getData() == null) {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[phoneLogin] failed" +
                                    ", errorCode = -10001" +
                                    ", errorMessage = 服务数据异常", new Object[0]);
                        } else {
                            T next = userModelNetResponse.getData();
                            // infoBody is the raw response body, passed on so
                            // loadProfileAfterLogin can hand it to FlutterUserModelHelper together
                            // with the parsed model.
                            loadProfileAfterLogin(next, userModelNetResponse.getInfoBody(), cls, mCallback);
                            IKLog.i(UserSDK.TAG, "[phoneLogin] success", new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        mCallback.onError(new NvwaError(-10000, "内部异常"));
                        IKLog.e(UserSDK.TAG, "[phoneLogin] throwable" +
                                " Msg:" + throwable.toString(),
                                new Object[0]);
                    }
                });
    }


    /**
     * <pre>
     *     用户资料加载
     * </pre>
     */
    public final void loadProfileAfterLogin(T nwUser, String infoBody, final Class<T> cls, final PhoneLoginListener callback) {
        // Order matters here. The session is marked logged in with nwUser before fetchLoginResult,
        // because the uid used for the fetch is read back from the session through getUid.
        IKLog.i(UserSDK.TAG, "[方法名称]:loadProfileAfterLogin", new Object[0]);

        // Runs before the session changes, with the parsed model and the raw body from the login
        // response.
        FlutterUserModelHelper.mayHandleOriginData(nwUser, infoBody);

        // Stored under the same key verifyPhoneCode uses, so after a login setPasswordWithPhone
        // sends this login token unless a later verifyPhoneCode replaces it.
        codeSources.put("phone_account_token", nwUser.token);

        UserSession.getInstance(cls).onLogin(nwUser);
        //重新拉取用户资料
        UserSession.getInstance(cls).fetchLoginResult(UserSession.getInstance(cls).getUid(), new FetchUserModelListener<T>() {
            @Override
            public void onError(NvwaError error) {

                if (callback != null) {
                    // The error is copied into a new NvwaError with the same code and message.
                    // clearUserData then runs on the session that onLogin filled above, so a
                    // failed fetch does not leave the login-response user in place.
                    callback.onError(new NvwaError(error.errorCode, error.errorMessage));
                }

                UserSession.getInstance(cls).clearUserData();
            }

            @Override
            public void onNewData(T realnwUser) {
                if (callback != null) {
                    // The listener gets the freshly fetched model, not the one parsed from the
                    // login response.
                    callback.onNewData(realnwUser);
                }
                // Runs only after a successful fetch and after the listener is told; the error
                // branch above makes no dispatcher call.
                ListenerDispatcher.getInstance().onDestroy();
            }
        });
    }


    /**
     * <pre>
     *     手机绑定
     * </pre>
     */
    public void phoneBind(String areaCode, String onlyPhoneNum, String bindCode, final long uid,
                          final Class<T> cls, final PhoneBindListener mCallback) {
        IKLog.i(UserSDK.TAG, "[phoneBind] start" +
                ", areaCode = " + areaCode +
                ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneBind] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneBind] onlyPhoneNum = null", new Object[0]);
            return;
        }

        // As in loginByPhoneCode, formatPhone normalises the area code.
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // Unlike the send* methods there is no doOnNext, filter or observeOn: the subscriber gets
        // failed responses too and handles them itself, on whatever thread the observable emits,
        // and failures do not go through RiskHandler.
        LoginNetManager.bindPhone(phoneNum, bindCode, getCodeSource("code_source_phone_bind"), uid)
                .subscribe(new Action1<DownloadResponse<PhoneBindInfoModel>>() {
                    @Override
                    public void call(DownloadResponse<PhoneBindInfoModel> phoneBindInfoNetResponse) {
                        // Results for a session that has changed are dropped with no callback. For
                        // example, a bind started with uid 1001 whose reply arrives after logout,
                        // or after a switch to uid 1002, returns here and the listener is never
                        // called.
                        if (!UserSession.getInstance(cls).isLogin() || uid != UserSession.getInstance(cls).getUid()) {
                            return;
                        }

                        // isSuccess and data are checked separately: a success without data
                        // becomes -10001, while a failure keeps the server's code.
                        if (phoneBindInfoNetResponse.isSuccess()) {
                            PhoneBindInfoModel phoneBindInfoModel = phoneBindInfoNetResponse.getData();
                            if (phoneBindInfoModel != null) {
                                // The cached login result is changed in place: bindInfo is
                                // overwritten, the Flutter-side copy is updated, and the same
                                // object is passed to cacheLoginResult again.
                                T loginResult = UserSession.getInstance(cls).getLoginResult();
                                loginResult.bindInfo = phoneBindInfoModel.bindInfo;

                                FlutterUserModelHelper.myUpdateBindInfo(loginResult, loginResult.bindInfo);

                                UserSession.getInstance(cls).cacheLoginResult(loginResult);
                                if (mCallback != null) {
                                    mCallback.onSuccess();
                                }
                                IKLog.i(UserSDK.TAG, "[phoneBind] success", new Object[0]);
                            } else {
                                if (mCallback != null) {
                                    mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                                }
                                IKLog.e(UserSDK.TAG, "[phoneBind] failed" +
                                        ", errorCode = -10001" +
                                        ", errorMessage = 服务数据异常", new Object[0]);
                            }
                        } else {
                            // A failed response passes the server's own code and message through
                            // unchanged.
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(phoneBindInfoNetResponse.getCode(),
                                        phoneBindInfoNetResponse.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG, "[phoneBind] failed" +
                                    ", errorCode = " + phoneBindInfoNetResponse.getCode() +
                                    ", errorMessage = " + phoneBindInfoNetResponse.getErrorMessage(), new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(-10000, "内部异常"));
                        }
                        throwable.printStackTrace();
                        IKLog.e(UserSDK.TAG, "[phoneBind] throwable" +
                                " Msg:" + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * <pre>
     *     旧手机解绑换绑验证校验
     * </pre>
     */
    public void checkOldPhoneRebind(String areaCode, String onlyPhoneNum, String code, long uid,
                                    final OldPhoneRebindListener mCallback) {
        IKLog.i(UserSDK.TAG, "[phoneReBindOldCheck] start" +
                ", areaCode = " + areaCode +
                ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] onlyPhoneNum = null", new Object[0]);
            return;
        }


        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // There is no session check here, unlike phoneBind and checkNewPhoneRebind, and no cached
        // state is changed; the response model goes to the listener through onNewData. The code id
        // must come from an earlier successful sendOldPhoneRebindCode.
        LoginNetManager.checkOldPhoneForRebind(uid, code, getCodeSource("code_source_old_phone_rebind"), phoneNum)
                .subscribe(new Action1<DownloadResponse<OldPhoneRebindRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<OldPhoneRebindRespondModel> oldPhoneRebindRespondModelNetResponse) {
                        if (oldPhoneRebindRespondModelNetResponse.isSuccess()) {
                            OldPhoneRebindRespondModel oldPhoneRebindRespondModel = oldPhoneRebindRespondModelNetResponse.getData();
                            if (oldPhoneRebindRespondModel != null) {
                                if (mCallback != null) {
                                    mCallback.onNewData(oldPhoneRebindRespondModel);
                                }
                                IKLog.i(UserSDK.TAG, "[phoneReBindOldCheck] success", new Object[0]);
                            } else {
                                if (mCallback != null) {
                                    mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                                }
                                IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] failed" +
                                        ", errorCode = -10001" +
                                        ", errorMessage = 服务数据异常", new Object[0]);
                            }
                        } else {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(oldPhoneRebindRespondModelNetResponse.getCode(),
                                       oldPhoneRebindRespondModelNetResponse.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] failed" +
                                    ", errorCode = " + oldPhoneRebindRespondModelNetResponse.getCode() +
                                    ", errorMessage = " + oldPhoneRebindRespondModelNetResponse.getErrorMessage(), new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(-10000, "内部异常"));
                        }
                        throwable.printStackTrace();
                        IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] throwable" +
                                " Msg: " + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * <pre>
     *     新手机解绑换绑验证校验
     * </pre>
     */
    public void checkNewPhoneRebind(String areaCode, String onlyPhoneNum, String code, final long uid,
                                    final Class<T> cls, final NewPhoneRebindListener mCallback) {
        IKLog.i(UserSDK.TAG, "[phoneReBindNewCheck] start" +
                ", areaCode = " + areaCode +
                ", onlyPhoneNum = " + onlyPhoneNum, new Object[0]);

        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] onlyPhoneNum = null", new Object[0]);
            return;
        }

        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // Reads the id stored by sendNewPhoneRebindCode; the old-phone check result is not read
        // here.
        LoginNetManager.checkNewPhoneRebind(uid, code, getCodeSource("code_source_new_phone_rebind"),
                phoneNum)
                .subscribe(new Action1<DownloadResponse<PhoneBindInfoModel>>() {
                    @Override
                    public void call(DownloadResponse<PhoneBindInfoModel> phoneBindInfoNetResponse) {
                        // Same guard as phoneBind: a reply for a user who has logged out or
                        // changed is ignored without a callback.
                        if (!UserSession.getInstance(cls).isLogin() || uid != UserSession.getInstance(cls).getUid()) {
                            return;
                        }

                        if (phoneBindInfoNetResponse.isSuccess()) {
                            final PhoneBindInfoModel phoneBindInfoModel = phoneBindInfoNetResponse.getData();
                            if (phoneBindInfoModel != null) {
                                // Updated as in phoneBind, replacing bindInfo on the cached login
                                // result in place before caching it again.
                                T nwUser = UserSession.getInstance(cls).getLoginResult();
                                nwUser.bindInfo = phoneBindInfoModel.bindInfo;

                                FlutterUserModelHelper.myUpdateBindInfo(nwUser, nwUser.bindInfo);

                                UserSession.getInstance(cls).cacheLoginResult(nwUser);
                                if (mCallback != null) {
                                    mCallback.onSuccess();
                                }
                                IKLog.i(UserSDK.TAG, "[phoneReBindNewCheck] success", new Object[0]);
                            } else {
                                if (mCallback != null) {
                                    mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                                }
                                IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] failed" +
                                        ", errorCode = -10001" +
                                        ", errorMessage = 服务数据异常", new Object[0]);
                            }
                        } else {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(phoneBindInfoNetResponse.getCode(),
                                        phoneBindInfoNetResponse.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] failed" +
                                    ", errorCode = " + phoneBindInfoNetResponse.getCode() +
                                    ", errorMessage = " + phoneBindInfoNetResponse.getErrorMessage(), new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(-10000, "内部异常"));
                        }
                        throwable.printStackTrace();
                        IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] throwable" +
                                " Msg: " + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * 注销
     */
    public void logoff(final Class<T> cls, final LogoffListener mCallback) {
        IKLog.i(UserSDK.TAG, "[logoff] start", new Object[0]);
        // Timing starts before the logoff request, as in the login paths.
        final long startTime = System.currentTimeMillis();
        // No observeOn here, so this lambda runs on whatever thread the observable emits. The
        // tracking record gets duration on every response, trace_id only when info exists, and
        // err_code and err_msg only on failure.
        LoginNetManager.logoff()
                .subscribe(r -> {
                    UserSdkLogoffTrackData data = new UserSdkLogoffTrackData();
                    data.duration = System.currentTimeMillis() - startTime + "";
                    if (r.getInfo() != null) {
                        data.trace_id = r.getInfo().traceId;
                    }
                    if (r.isSuccess()) {
                        // Session data is cleared before onSuccess, so the listener already sees
                        // the cleared session when it runs; on failure the session is left as it
                        // was.
                        UserSession.getInstance(cls).clearUserData();

                        if (mCallback != null) {
                            mCallback.onSuccess();
                        }
                        IKLog.i(UserSDK.TAG, "[logoff] success", new Object[0]);
                    } else {
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(r.getCode(), r.getErrorMessage()));
                        }

                        IKLog.i(UserSDK.TAG, "[logoff] netError" +
                                ", errorCode = " + r.getCode() +
                                ", errorMessage = " + r.getErrorMessage(), new Object[0]);
                        data.err_code = r.getCode() + "";
                        data.err_msg = r.getErrorMessage();
                    }

                    // Tracking is sent for both success and failure responses but not when the
                    // stream errors.
                    Trackers.getInstance().sendTrackData(data);
                }, throwable -> {
                    if (mCallback != null) {
                        mCallback.onError(new NvwaError(-10000, "内部异常"));
                    }
                    throwable.printStackTrace();

                    IKLog.i(UserSDK.TAG, "[logoff] throwable" +
                            " Msg: " + throwable.toString(), new Object[0]);
                });
    }


    /**
     * 会话检测
     */
    public void checkSession(final Class<T> cls, final SessionCheckListener mCallback) {
        final long startTime = System.currentTimeMillis();

        IKLog.i(UserSDK.TAG, "[sessionCheck] start", new Object[0]);
        // Three outcomes send tracking: success with a usable sid, success without one, and a
        // failed response; a stream error reports -10000 and sends none. As in logoff, there is no
        // observeOn.
        LoginNetManager.checkSession().subscribe(r -> {
            UserSdkChecksessionTrackData data = new UserSdkChecksessionTrackData();
            data.duration = System.currentTimeMillis() - startTime + "";
            if (r.getInfo() != null) {
                data.trace_id = r.getInfo().traceId;
            }

            if (r.isSuccess()) {

                SessionCheckRespondModel sessionCheckRespondModel = r.getData();

                // A success without a model or with an empty sid counts as bad data: -10001 to the
                // listener and sid_valid "0" in tracking.
                if (sessionCheckRespondModel != null && !TextUtils.isEmpty(sessionCheckRespondModel.sid)) {
                    final String newSid = sessionCheckRespondModel.sid;
                    // The returned sid is stored whether or not the session is valid, first on the
                    // UserSession and then on the cached model through FlutterUserModelHelper.
                    UserSession.getInstance(cls).setLoginSessionId(newSid);
                    T cidCacheUser = UserSession.getInstance(cls).getLoginResult();
                    //Update CacheUser Sid
                    FlutterUserModelHelper.mayUpdateSession(cidCacheUser, newSid);

                    if (mCallback != null) {
                        // The listener receives the model before the validity check, so it is
                        // called for invalid sessions too and must read valid itself.
                        mCallback.onNewData(r.getData());
                    }

                    // An invalid session also calls ListenerDispatcher onStop; sid_valid records
                    // the result as "0" or "1".
                    if (!sessionCheckRespondModel.valid) {
                        //Invalid session
                        ListenerDispatcher.getInstance().onStop();
                        data.sid_valid = "0";
                    } else {
                        //Valid session
                        data.sid_valid = "1";
                    }

                    IKLog.i(UserSDK.TAG, "[sessionCheck] success" +
                            "，valid = " + sessionCheckRespondModel.valid, new Object[0]);
                } else {
                    if (mCallback != null) {
                        int errorCode = -10001;
                        mCallback.onError(new NvwaError(errorCode, "服务数据异常"));
                    }
                    IKLog.e(UserSDK.TAG, "[sessionCheck] failed" +
                            ", errorCode = -10001" +
                            ", errorMessage = 服务数据异常", new Object[0]);

                    // The tracked error mirrors the -10001 sent to the listener.
                    data.err_code = "-10001";
                    data.err_msg = "服务数据异常";
                    data.sid_valid = "0";

                }
                // Sent here for both success branches; the failed-response branch below sends its
                // own record.
                Trackers.getInstance().sendTrackData(data);

            } else {
                if (mCallback != null) {
                    mCallback.onError(new NvwaError(r.getCode(), r.getErrorMessage()));
                }
                IKLog.e(UserSDK.TAG, "[sessionCheck] failed" +
                        ", errorCode = " + r.getCode() +
                        ", errorMessage = " + r.getErrorMessage(), new Object[0]);
                // A failed response tracks the server code and message with sid_valid "0".
                data.err_code = r.getCode() + "";
                data.err_msg = r.getErrorMessage();
                data.sid_valid = "0";
                Trackers.getInstance().sendTrackData(data);
            }

        }, err -> {
            if (mCallback != null) {
                mCallback.onError(new NvwaError(-10000, "内部异常"));
            }
            err.printStackTrace();
            IKLog.e(UserSDK.TAG, "[sessionCheck]  throwable" +
                    " Msg:" + err.toString(), new Object[0]);

        });
    }

    /**
     * Missing keys give an empty string. A key stored with a null value, such as a null request_id
     * from the server, returns null, because containsKey is true for it.
     */
    public final String getCodeSource(String key) {
        if (codeSources.containsKey(key)) {
            return codeSources.get(key);
        }
        return "";
    }

    /**
     * Validates area code, phone and query type, normalises the number as the code requests do,
     * then calls sendPhoneCheck with no risk data.
     */
    public void checkPhoneInfo(String areaCode, String phone, String type,
                               final PhoneCheckListener mCallback) {
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[checkPhoneInfo] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[checkPhoneInfo] phone = null", new Object[0]);
            return;
        }

        // Besides the phone checks, an empty query type has its own error, -10043, and returns
        // before any request.
        if (TextUtils.isEmpty(type)) {
            mCallback.onError(new NvwaError(-10043, "账号检测查询类型不能为空"));
            IKLog.e(UserSDK.TAG, "[checkPhoneInfo] targetType = null", new Object[0]);
            return;
        }

        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, phone);
        sendPhoneCheck(phoneNum, areaCode, type, null, mCallback);
    }


    public final void sendPhoneCheck(String phoneNum, String areaCode, String type, RiskCheckInfo riskCheckInfo, final PhoneCheckListener mCallback) {
        // The account type is fixed to "phone"; riskCheckInfo is null when called from
        // checkPhoneInfo and may be supplied by callers of this public method.
        LoginNetManager.checkAccountStatus("phone", phoneNum, areaCode, type, riskCheckInfo)
                .doOnNext(new PhoneCheckCallback(this, mCallback, phoneNum, areaCode, type))
                .filter(new Func1<DownloadResponse<AccountCheckRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<AccountCheckRespondModel> downloadResponse) {
                        return downloadResponse.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<AccountCheckRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<AccountCheckRespondModel> downloadResponse) {
                        if (downloadResponse.getData() == null) {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[checkPhoneAcctountInfo] failed" +
                                    ", errorCode = -10001" +
                                    ", errorMessage = 服务数据异常", new Object[0]);
                        } else {
                            if (mCallback != null) {
                                // Only check_type from the response model reaches the listener.
                                mCallback.onNewData(downloadResponse.getData().check_type);
                            }
                            IKLog.i(UserSDK.TAG, "[checkPhoneAcctountInfo] success", new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[checkPhoneInfo] throwable" +
                                " Msg:" + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * Password login with an optional risk code. Without loginCode it sends no risk data. A 645
     * reply makes handleLoginFailure store requestId and requestToken; calling again with the code
     * the user received then sends them in a code_check RiskCheckInfo.
     */
    public void loginWithPhoneCode(String areaCode, String onlyPhoneNum, String password,String loginCode,
                                   Class<T> cls, PhoneLoginListener<T> mCallback) {
        IKLog.i(UserSDK.TAG, "[phoneLogin] start" +
                ", areaCode = " + areaCode +
                ", phone = " + onlyPhoneNum +
                ", code = " + loginCode, new Object[0]);
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mCallback.onError(new NvwaError(-10042, "账号密码不能为空"));
            return;
        }

        // As in loginByPhoneCode, the dispatcher is paused only after all three inputs pass.
        ListenerDispatcher.getInstance().onPause();
        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // The encoded password, not the raw one, is sent and also passed on to handleLoginFailure.
        String newPassword = LoginInputFormatter.encodePassword(password);
        // TextUtils.isEmpty treats null and "" alike, so either sends the password alone with null
        // risk info and codeVerification is not read.
        if(TextUtils.isEmpty(loginCode)){
            //验证码为空，不带风控校验信息登录
            sendPhoneLoginWithRisk(phoneNum, newPassword, areaCode, (RiskCheckInfo) null, cls, mCallback);
        }else{
            if(codeVerification!=null){
                IKLog.i(UserSDK.TAG,"645验证："+ NwGson.get().toJson(codeVerification)
                        +"code："+loginCode,new Object[0]);

                //使用验证码+requestToken校验
                RiskCheckInfo riskCheckInfo = new RiskCheckInfo();
                // check_type "code_check" pairs the user's code with the request id and token held
                // in codeVerification. For example, after a 645 left requestId r1 and token t1, a
                // call with code 123456 sends code_check with code 123456 and code_request_id r1,
                // plus request_token t1.
                riskCheckInfo.check_type = "code_check";
                riskCheckInfo.request_token = codeVerification.requestToken;
                CodeCheckInfo codeCheckInfo = new CodeCheckInfo();
                codeCheckInfo.code = loginCode;
                codeCheckInfo.code_request_id = codeVerification.requestId;
                riskCheckInfo.code_check = codeCheckInfo;
                sendPhoneLoginWithRisk(phoneNum, newPassword, areaCode, riskCheckInfo, cls, mCallback);
            }
        }


    }


    public void sendPhoneLoginWithRisk(String phone, String password, String areaCode, RiskCheckInfo riskCheckInfo, Class<T> cls, PhoneLoginListener<T> mCallback) {
        final long startTime = System.currentTimeMillis();
        // Logs in with account type "phone" and the encoded password. The chain mirrors
        // sendPhoneLogin, but failed responses go to handleLoginFailure, which picks a path by
        // error code.
        LoginNetManager.loginByPassword("phone", phone, password, areaCode, riskCheckInfo, cls)
                .doOnNext(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> downloadResponse) {
                        // This is the only place failures are handled, since the filter drops
                        // them, and it is skipped when mCallback is null; a null listener then
                        // means no failure handling, including no update of codeVerification on
                        // 645.
                        if (!downloadResponse.isSuccess()) {
                            if (mCallback != null) {//防爆和洗白逻辑
                                handleLoginFailure(downloadResponse, phone,password, areaCode,cls,mCallback);
                            }
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> downloadResponse) {
                        // Every response is tracked here, including ones handleLoginFailure has
                        // already reported, because doOnNext runs before this filter.
                        UserSdkLoginTrackData data = new UserSdkLoginTrackData();
                        data.login_type = "12";
                        data.duration = System.currentTimeMillis() - startTime + "";
                        if (downloadResponse.getInfo() != null) {
                            data.trace_id = downloadResponse.getInfo().traceId;
                        }
                        data.err_code = downloadResponse.getCode() + "";
                        data.err_msg = downloadResponse.getErrorMessage();
                        Trackers.getInstance().sendTrackData(data);
                        // The next step reports a success without data as -10001.
                        return downloadResponse.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> userModelNetResponse) {
                        if (userModelNetResponse.getData() == null) {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[loginByPassword] failed" +
                                    ", errorCode = -10001" +
                                    ", errorMessage = 服务数据异常", new Object[0]);
                            return;
                        }
                        // On success the password path finishes the same way as code login,
                        // through loadProfileAfterLogin.
                        T next = userModelNetResponse.getData();
                            loadProfileAfterLogin(next, userModelNetResponse.getInfoBody(), cls, mCallback);
                            IKLog.i(UserSDK.TAG, "[loginByPassword] success", new Object[0]);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[loginByPassword] throwable" +
                                " Msg:" + throwable.toString(), new Object[0]);
                    }
                });


    }

    /**
     * Chooses a failure path by response code. 633 and 640 go to RiskHandler with inline handlers
     * that forward to the listener; 645 saves risk-check data for a retry; any other code is
     * forwarded as is.
     */
    public final void handleLoginFailure(DownloadResponse<?> downloadResponse, String phone, String password, String areaCode,Class<T> cls, final PhoneLoginListener<T> mCallback) {
        switch (downloadResponse.getCode()) {
            case 633://洗白
                // In this branch and the next, RiskHandler decides which code and message reach
                // the listener, unlike the 645 and default branches that forward the response's
                // own.
                RiskHandler.getInstance().parseErrorData(downloadResponse, new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(errorCode, errorMessage));
                        }
                        IKLog.e(UserSDK.TAG,
                                "[洗白] netError errorCode = %s errorMessage = %s ", errorCode, errorMessage);
                    }
                });
                break;
            case 640://防爆
                RiskHandler.getInstance().parseErrorData(downloadResponse, new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(errorCode, errorMessage));
                        }
                        IKLog.e(UserSDK.TAG, "[防爆] netError errorCode = %s errorMessage = %s ", errorCode, errorMessage);
                    }
                });
                break;
            case 645:
                // The error data is parsed from the raw info body; without an info block the
                // string "{}" is parsed instead. If fromNetResponse returns null, codeVerification
                // keeps its earlier values, yet the listener still gets the 645.
                ErrorDataEntity errorDataEntity = ErrorDataEntity.fromNetResponse(downloadResponse.getInfo() == null ? "{}" : downloadResponse.getInfo().body);
                if (errorDataEntity != null) {
                    // These values are what loginWithPhoneCode later puts into RiskCheckInfo; this
                    // branch does not go through RiskHandler.
                    codeVerification.requestId = errorDataEntity.requestId;
                    codeVerification.requestToken = errorDataEntity.requestToken;
                }
                if (mCallback != null) {
                    // The listener receives 645 with the server's message; it can then obtain a
                    // code and call loginWithPhoneCode with it to retry.
                    mCallback.onError(new NvwaError(downloadResponse.getCode(), downloadResponse.getErrorMessage()));
                }
                break;
            default:
                if (mCallback != null) {
                    mCallback.onError(new NvwaError(downloadResponse.getCode(), downloadResponse.getErrorMessage()));
                }
                IKLog.e(UserSDK.TAG, "[loginByPassword] failed", new Object[0]);
                break;
        }
    }


    /**
     * Requests a verification code for a phone number; the id it yields is kept apart from the
     * login-code id and is what verifyPhoneCode sends.
     */
    public void requestVerifyCodeWithPhone(String areaCode, String onlyPhoneNum, final PhoneLoginCodeListener mCallback) {
        IKLog.i(UserSDK.TAG, "[getVerifyCodeWithPhone] start" +
                ", areaCode = " + areaCode +
                "phone = " + onlyPhoneNum, new Object[0]);

        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }
        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // Only the phone inputs are validated here; the request goes to sendEmailCode with null
        // risk info.
        sendEmailCode(phoneNum, areaCode, null, mCallback);
    }

    public final void sendEmailCode(String phoneNum, String areaCode, RiskCheckInfo riskCheckInfo, PhoneLoginCodeListener mCallback) {
        // Asks for a verification code with account type "phone"; failures are reported through
        // EmailCodeCallback, and success stores the request id for verifyPhoneCode.
        LoginNetManager.sendVerifyCode("phone", phoneNum, areaCode, riskCheckInfo)
                .doOnNext(new EmailCodeCallback(this, mCallback, phoneNum, areaCode))
                .filter(new Func1<DownloadResponse<EmailCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<EmailCodeRespondModel> downloadResponse) {
                        return downloadResponse.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<EmailCodeRespondModel>>() {

                    @Override
                    public void call(DownloadResponse<EmailCodeRespondModel> downloadResponse) {
                        if (downloadResponse.getData() == null) {
                            if (mCallback != null) {
                                mCallback.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[getVerifyCodeWithEmail] failed" +
                                    ", errorCode = -10001" +
                                    ", errorMessage = 服务数据异常", new Object[0]);
                        } else {
                            // verifyPhoneCode sends this id with the code. The key is separate
                            // from code_source_phone_login, so login and verification codes do not
                            // overwrite each other's ids.
                            codeSources.put("code_source_phone_verify", downloadResponse.getData().request_id);
                            if (mCallback != null) {
                                mCallback.onSuccess();
                            }
                            IKLog.i(UserSDK.TAG, "[getVerifyCodeWithEmail] success", new Object[0]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (mCallback != null) {
                            mCallback.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[getVerifyCodeWithEmail] throwable" +
                                " Msg:" + throwable.toString(), new Object[0]);
                    }
                });
    }


    /**
     * Checks a code against the id stored by sendEmailCode and, on success, stores the returned
     * token for setPasswordWithPhone.
     */
    public void verifyPhoneCode(String areaCode, String onlyPhoneNum, String code, final PhoneVerifierListener mCallback) {
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[verifierPhoneCodeWithPhone] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[verifierPhoneCodeWithPhone] phone = null", new Object[0]);
            return;
        }


        // Normalised as in requestVerifyCodeWithPhone, so the number matches the one used when the
        // code was requested.
        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // No filter or doOnNext: the subscriber sees every response on the main thread, counts
        // success only when data is present, and reports failures directly with the server's code
        // rather than through RiskHandler.
        LoginNetManager.checkVerifyCode("phone", phoneNum, code,
                getCodeSource("code_source_phone_verify"))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadResponse<EmailTokenRespondModel>>() {
            @Override
            public void call(DownloadResponse<EmailTokenRespondModel> downloadResponse) {
                if (downloadResponse.isSuccess() && downloadResponse.getData() != null) {
                    String token = downloadResponse.getData().token;
                    // Replaces any token saved by a login, so setPasswordWithPhone uses the token
                    // from the latest verification.
                    codeSources.put("phone_account_token", token);
                    mCallback.onSuccess();
                    IKLog.i(UserSDK.TAG, "[verifierPhoneCodeWithPhone] success", new Object[0]);
                } else {
                    mCallback.onError(new NvwaError(downloadResponse.getCode(), downloadResponse.getErrorMessage()));
                    IKLog.e(UserSDK.TAG, "[verifierPhoneCodeWithPhone] netError errorCode = %s errorMessage = %s ", downloadResponse.getCode(), downloadResponse.getErrorMessage());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (mCallback != null) {
                    mCallback.onError(new NvwaError(-10000, "内部异常"));
                }
                IKLog.e(UserSDK.TAG, "[verifierPhoneCodeWithPhone] throwable" +
                        " Msg:" + throwable.toString(), new Object[0]);
            }
        });
    }

    /**
     * Sets a password for a phone account using the token from an earlier verifyPhoneCode or
     * login; area code, phone and password are validated first.
     */
    public void setPasswordWithPhone(String areaCode, String onlyPhoneNum, String password, final PhonePwdListener mCallback) {
        if (TextUtils.isEmpty(areaCode)) {
            mCallback.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] areaCode = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            mCallback.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] phone = null", new Object[0]);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mCallback.onError(new NvwaError(-10042, "账号密码不能为空"));
            IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] targetType = null", new Object[0]);
            return;
        }
        // The token comes from phone_account_token, written by verifyPhoneCode or by a login; with
        // neither, getCodeSource returns an empty string and that is what gets sent.
        String token = getCodeSource("phone_account_token");
        areaCode = AreaCodeFormatter.formatAreaCode(areaCode);
        String phoneNum = LoginInputFormatter.formatPhone(areaCode, onlyPhoneNum);
        // The password is encoded the same way as for password login.
        String newPassword = LoginInputFormatter.encodePassword(password);
        // Account type "phone"; the result is handled on the main thread and has no RiskHandler
        // step.
        LoginNetManager.setPassword("phone", phoneNum, token, newPassword).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadResponse<Object>>() {
            @Override
            public void call(DownloadResponse<Object> downloadResponse) {
                // A success with null data is treated as a failure and reports the response's own
                // code and message, not -10001.
                if (downloadResponse.isSuccess() && downloadResponse.getData() != null) {
                    mCallback.onSuccess();
                } else {
                    mCallback.onError(new NvwaError(downloadResponse.getCode(), downloadResponse.getErrorMessage()));
                    IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] netError, errorCode = %s errorMessage = %s", downloadResponse.getCode(), downloadResponse.getErrorMessage());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (mCallback != null) {
                    mCallback.onError(new NvwaError(-10000, "内部异常"));
                }
                IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] throwable" +
                        " Msg: " + throwable.toString(), new Object[0]);
            }
        });

    }

    public void registerCallback(Callback<PhoneBindInfoModel, String> phoneBindCallback) {

    }
}
