/*
 * Runs the email account flows: login by emailed code, password login with an optional risk-code
 * retry, account check, sending and checking a verification code, and setting a password. Most
 * request methods build an RxJava chain on LoginNetManager. In that chain, doOnNext routes failed
 * responses to risk handling, and a filter drops failures, sending tracking data for code and
 * login requests. A main-thread subscriber then reports the data, -10001 for empty data, or -10000
 * for stream errors. Steps pass request ids and tokens through params and codeVerification. So
 * sendEmailLoginCode must precede loginWithEmailCode, and sendEmailVerifyCode and verifyEmailCode
 * must precede setPasswordWithEmail.
 */
package user.login.email;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.AccountCheckRespondModel;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.EmailCheckListener;
import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.api.login.EmailLoginListener;
import com.obronix.common.user.api.login.EmailPwdListener;
import com.obronix.common.user.api.login.EmailVerifierListener;
import com.obronix.common.user.email.EmailCodeRespondModel;
import com.obronix.common.user.email.EmailTokenRespondModel;
import com.obronix.common.user.entities.CodeCheckInfo;
import com.obronix.common.user.entities.RiskCheckInfo;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;
import com.obronix.common.user.risk.CodeVerificationEntity;
import com.obronix.common.user.risk.ErrorDataEntity;
import com.obronix.common.user.trackData.UserSdkLoginGetEmailCodeTrackData;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;

import app.download.response.DownloadResponse;
import app.user.flutter.FlutterUserModelHelper;
import user.listener.ListenerDispatcher;
import user.listener.UserSession;
import user.risk.ErrorCallback;
import user.risk.RiskHandler;
import app.user.util.LoginInputFormatter;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 邮箱登录
 */
public class EmailLoginExec<T extends NvwaUserModel> extends BaseLoginExec {
    /**
     * Volatile, so the double-checked read in getInstance sees a fully built instance from any
     * thread. It is held as a raw type, so T is unchecked for callers.
     */
    public static volatile EmailLoginExec instance;
    /**
     * Shared step results keyed by name. code_source_email_login holds the login-code request id,
     * and code_source_email_verify holds the verify-code request id. account_token holds the token
     * from verifyEmailCode or from the last successful login. Writers run in main-thread
     * subscribers; readers go through getStoredParam.
     */
    public Map<String, String> params = new HashMap();
    /**
     * Risk-code state for password login. A successful requestEmailLoginCode and a 645
     * password-login error both write requestId; only the 645 case writes requestToken.
     * loginWithPassword sends both back when it is called with a code.
     */
    public CodeVerificationEntity codeVerification = new CodeVerificationEntity();

    /**
     * Double-checked locking: the lock is taken only while instance is still null. The second
     * check stops two threads that both saw null from each creating an instance.
     */
    public static EmailLoginExec getInstance() {
        if (instance == null) {
            synchronized (EmailLoginExec.class) {
                if (instance == null) {
                    instance = new EmailLoginExec();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the stored request ids and token. The map itself stays for later flows.
     */
    @Override
    public void release() {
        // codeVerification is not reset here, so its requestId and requestToken outlive release.
        if (params != null) {
            params.clear();
        }
    }

    //1、获取邮箱登录验证码
    public void sendEmailLoginCode(String email, EmailLoginCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getEmailLoginCode] start, email = " + email);
        // Validation failures call the listener synchronously on the caller's thread and send no
        // request.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "邮箱不能为空"));
            return;
        }
        // Email is normalized by formatEmail; token, register channel and extInfo are null for a
        // plain request.
        requestEmailLoginCode(LoginInputFormatter.formatEmail(email), null, null, null, listener);
    }

    /**
     * Requests a login code; on success the returned request_id is stored for loginWithEmailCode
     * and in codeVerification. Failed responses are sent to risk handling and tracked, but never
     * reach the subscriber.
     */
    public final void requestEmailLoginCode(String email, String requestToken, String registerChannel, String extInfo, EmailLoginCodeListener listener) {
        // Captured when the request is built, so the filter can report the round-trip duration.
        long start = System.currentTimeMillis();
        // doOnNext and filter sit before observeOn, so they run on the thread that emits the
        // response, not necessarily the main thread.
        LoginNetManager.sendEmailLoginCode(email, requestToken, registerChannel, extInfo)
                .doOnNext(new PhoneLoginCodeCallback(this, listener, email))
                .filter(new Func1<DownloadResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<PhoneCodeRespondModel> response) {
                        UserSdkLoginGetEmailCodeTrackData trackData = new UserSdkLoginGetEmailCodeTrackData();
                        // Elapsed milliseconds as text: a start of 1000 and a response at 1350
                        // give "350".
                        trackData.duration = "" + (System.currentTimeMillis() - start);
                        trackData.err_code = "" + response.getCode();
                        trackData.err_msg = response.getErrorMessage();
                        if (response.getInfo() != null) {
                            trackData.trace_id = response.getInfo().traceId;
                        }
                        Trackers.getInstance().sendTrackData(trackData);
                        // Tracking is sent for every response; returning false then drops
                        // failures, which PhoneLoginCodeCallback already routed to RiskHandler.
                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<PhoneCodeRespondModel> response) {
                        // A success with no body data is still reported as error -10001, and
                        // nothing is stored.
                        if (response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[getEmailLoginCode] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            return;
                        }
                        String request_id = response.getData().request_id;
                        // The same request_id goes to params for loginWithEmailCode and to
                        // codeVerification.requestId, which loginWithPassword sends as
                        // code_request_id.
                        getParams(EmailLoginExec.this).put("code_source_email_login", request_id);
                        getCodeVerification(EmailLoginExec.this).requestId = request_id;

                        if (listener != null) {
                            listener.onSuccess();
                        }
                        IKLog.i(UserSDK.TAG, "[getEmailLoginCode] success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Reached on stream exceptions, not server error codes; the listener gets
                        // a fixed -10000 error.
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[getEmailLoginCode] throwable Msg:" + throwable.toString());
                    }
                });
    }

    //2、邮箱登录
    public void loginWithEmailCode(String email, String code, final Class<T> clazz, final EmailLoginListener<T> listener) {
        IKLog.i(UserSDK.TAG, "[loginWithEmailCode] start, email = " + email);
        // Email is checked before code, so with both empty only -10040 is reported.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "邮箱不能为空"));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            listener.onError(new NvwaError(-10041, "邮箱验证码不能为空"));
            return;
        }

        // Paused here and destroyed in loadProfileAfterLogin once the profile arrives; the
        // validation returns above skip both calls.
        ListenerDispatcher.getInstance().onPause();

        // Uses the request id saved by requestEmailLoginCode; if no code was requested,
        // getStoredParam yields an empty string.
        submitEmailCodeLogin(LoginInputFormatter.formatEmail(email), code, getStoredParam("code_source_email_login"), null, clazz, listener);
    }

    /**
     * Posts the code login. A failure goes to EmailLoginCallback for risk handling and is tracked.
     * A success with data moves on to loadProfileAfterLogin instead of reaching the listener
     * directly.
     */
    public final void submitEmailCodeLogin(String email, String code, String requestId, String extInfo, final Class<T> clazz, final EmailLoginListener<T> listener) {
        final long start = System.currentTimeMillis();
        LoginNetManager.emailLogin(email, code, requestId, extInfo, clazz)
                .doOnNext(new EmailLoginCallback<>(this, listener, email, code, requestId, clazz))
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> response) {
                        UserSdkLoginTrackData userSdkLoginTrackData = new UserSdkLoginTrackData();
                        // Tracked login type "9" marks this code login; submitPasswordLogin sends
                        // "10".
                        userSdkLoginTrackData.login_type = "9";
                        userSdkLoginTrackData.duration = "" + (System.currentTimeMillis() - start);
                        if (response.getInfo() != null) {
                            userSdkLoginTrackData.trace_id = response.getInfo().traceId;
                        }
                        userSdkLoginTrackData.err_code = response.getCode() + "";
                        userSdkLoginTrackData.err_msg = response.getErrorMessage();
                        Trackers.getInstance().sendTrackData(userSdkLoginTrackData);

                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> response) {
                        // A success without data is reported as -10001, and no profile is fetched.
                        if (response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[loginByEmailCode] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            return;
                        }

                        T t = response.getData();
                        // The listener receives the user only after loadProfileAfterLogin finishes
                        // the profile fetch.
                        loadProfileAfterLogin(t, response.getInfoBody(), clazz, listener);

                        IKLog.i(UserSDK.TAG, "[loginByEmailCode] success");
                    }
                }, new Action1<Throwable>() { //处理内部异常
                    @Override
                    public void call(Throwable throwable) {
                        // Stream exceptions, not server errors, land here as a fixed -10000.
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[loginByEmailCode] throwable Msg:" + throwable.toString());
                    }
                });
    }

    //查询邮箱账号信息
    public void checkEmailInfo(String email, String extInfo, final EmailCheckListener listener) {
        // Both email and extInfo are required; with both empty, only -10040 is reported.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "邮箱不能为空"));
            return;
        }
        if (TextUtils.isEmpty(extInfo)) {
            listener.onError(new NvwaError(-10043, "账号检测查询类型不能为空"));
            return;
        }
        requestEmailCheck(LoginInputFormatter.formatEmail(email), extInfo, null, listener);
    }

    public final void requestEmailCheck(String email, String exInfo, RiskCheckInfo riskCheckInfo, final EmailCheckListener listener) {
        // Account type is "email"; riskCheckInfo is null when called from checkEmailInfo.
        LoginNetManager.checkAccountStatus("email", email, null, exInfo, riskCheckInfo)
                .doOnNext(new EmailCheckCallback(this, listener, email, exInfo))
                .filter(new Func1<DownloadResponse<AccountCheckRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<AccountCheckRespondModel> response) {
                        // No tracking here; the filter only drops failures, which
                        // EmailCheckCallback already handed to RiskHandler.
                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<AccountCheckRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<AccountCheckRespondModel> response) {
                        if (response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[checkEmailInfo] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            return;
                        }

                        // Only the boolean check_type is passed on, through onNewData.
                        boolean checkType = response.getData().check_type;
                        if (listener != null) {
                            listener.onNewData(checkType);
                        }
                        IKLog.i(UserSDK.TAG, "[checkEmailInfo] success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[checkEmailInfo] throwable Msg:" + throwable.toString());
                    }
                });
    }

    /**
     * Sends a verification code rather than a login code; its request id is stored under
     * code_source_email_verify for verifyEmailCode.
     */
    public void sendEmailVerifyCode(String email, EmailLoginCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getVerifyCodeWithEmail] start, email = " + email);
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "邮箱不能为空"));
            return;
        }
        // Normalized email, with no account token or risk info on a first request.
        requestEmailVerifyCode(LoginInputFormatter.formatEmail(email), null, null, listener);
    }


    //邮箱密码登录
    public void loginWithPassword(String email, String password, String code, final Class<T> clazz, final EmailLoginListener<T> listener) {
        // Email is checked before password; the listener is called directly on the caller's
        // thread.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "邮箱不能为空"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            listener.onError(new NvwaError(-10042, "账号密码不能为空"));
            return;
        }
        String formatEmail = LoginInputFormatter.formatEmail(email);
        // The password goes through formatPassword, the same normalization setPasswordWithEmail
        // applies.
        String formatPwd = LoginInputFormatter.formatPassword(password);
        // Paused before either request path; loadProfileAfterLogin calls onDestroy after a
        // successful profile fetch.
        ListenerDispatcher.getInstance().onPause();
        //handle the risk data if have
        if (!TextUtils.isEmpty(code)) {
            if (codeVerification != null) {
                IKLog.i(UserSDK.TAG, "645验证：requestId = " + codeVerification.requestId);
                RiskCheckInfo riskCheckInfo = new RiskCheckInfo();
                riskCheckInfo.check_type = "code_check";
                riskCheckInfo.request_token = codeVerification.requestToken;
                CodeCheckInfo codeCheckInfo = new CodeCheckInfo();
                codeCheckInfo.code = code;
                codeCheckInfo.code_request_id = codeVerification.requestId;
                riskCheckInfo.code_check = codeCheckInfo;
                submitPasswordLogin(formatEmail, formatPwd, null, riskCheckInfo, clazz, listener);
            }
            // Returns here, so a call with a code never falls through to the plain login below.
            return;
        }
        // Plain login: no account token and no risk info.
        submitPasswordLogin(formatEmail, formatPwd, null, null, clazz, listener);
    }

    /**
     * Posts a password login. Failures go to handleLoginError through doOnNext, but only when a
     * listener is set. Every response is tracked as login type "10", and successes with data go to
     * loadProfileAfterLogin.
     */
    public void submitPasswordLogin(final String email, final String password, String accountToken, RiskCheckInfo riskCheckInfo, final Class<T> clazz, final EmailLoginListener<T> listener) {
        final long start = System.currentTimeMillis();
        LoginNetManager.loginByPassword("email", email, password, accountToken, riskCheckInfo, clazz)
                .doOnNext(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> response) {
                        // Runs before the filter, so error handling happens even though the
                        // subscriber never sees this response.
                        if (!response.isSuccess()) {
                            if (listener != null) {
                                handleLoginError(response, email, password, clazz, listener);
                            }
                        }
                    }
                })
                .filter(new Func1<DownloadResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<T> response) {
                        UserSdkLoginTrackData userSdkLoginTrackData = new UserSdkLoginTrackData();
                        userSdkLoginTrackData.login_type = "10";
                        userSdkLoginTrackData.duration = "" + (System.currentTimeMillis() - start);
                        if (response.getInfo() != null) {
                            userSdkLoginTrackData.trace_id = response.getInfo().traceId;
                        }
                        userSdkLoginTrackData.err_code = response.getCode() + "";
                        userSdkLoginTrackData.err_msg = response.getErrorMessage();
                        Trackers.getInstance().sendTrackData(userSdkLoginTrackData);

                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<T>>() {
                    @Override
                    public void call(DownloadResponse<T> response) {
                        if (response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[loginByPassword] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            return;
                        }
                        T userModel = response.getData();
                        // Falls back to "{}" as the body when the response carries no info.
                        loadProfileAfterLogin(userModel, response.getInfo() != null ? response.getInfo().body : "{}", clazz, listener);
                        IKLog.i(UserSDK.TAG, "[loginByPassword] success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[loginByPassword] throwable Msg:" + throwable.toString());
                    }
                });
    }

    /**
     * Handles a failed password-login code by case. 633 and 640 go to RiskHandler with callbacks
     * that forward its result. 645 stores verification ids for a code retry and reports the server
     * error. Any other code is reported and logged as sent.
     */
    public final void handleLoginError(DownloadResponse<?> response, String email, String password, Class<T> clazz, EmailLoginListener<T> listener) {
        switch (response.getCode()) {
            // 633 and 640 differ only in the log tag their callbacks write.
            case 633:
                RiskHandler.getInstance().parseErrorData(response, new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onError(new NvwaError(errorCode, errorMessage));
                        }
                        IKLog.e(UserSDK.TAG, "[洗白] netError errorCode = %s errorMessage = %s ", errorCode, errorMessage);

                    }
                });
                break;
            case 640:
                RiskHandler.getInstance().parseErrorData(response, new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onError(new NvwaError(errorCode, errorMessage));
                        }
                        IKLog.e(UserSDK.TAG, "[防爆] netError errorCode = %s errorMessage = %s ", errorCode, errorMessage);
                    }
                });
                break;
            // 645 never goes to RiskHandler; its body is parsed here for the ids loginWithPassword
            // needs on retry.
            case 645:
                String responseBody;
                if (response.getInfo() != null) {
                    responseBody = response.getInfo().body;
                } else {
                    // An empty JSON object is used when the response has no info, so parsing still
                    // gets a string.
                    responseBody = "{}";
                }
                ErrorDataEntity entity = ErrorDataEntity.fromNetResponse(responseBody);
                // A null entity leaves the earlier requestId and requestToken in place.
                if (entity != null) {
                    codeVerification.requestId = entity.requestId;
                    codeVerification.requestToken = entity.requestToken;
                }
                if (listener != null) {
                    // The listener still receives 645 with the server message; codeVerification is
                    // already updated at this point.
                    listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                }
                break;
            default:
                // Every other code is reported as the server sent it, then logged.
                if (listener != null) {
                    listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                }
                IKLog.e(UserSDK.TAG, "[loginByPassword] failed");
                break;
        }
    }

    //获取邮箱验证码
    public final void requestEmailVerifyCode(String email, String accountToken, RiskCheckInfo riskCheckInfo, final EmailLoginCodeListener listener) {
        // Verify-code requests have no tracking. Failures go to EmailLoginCodeCallback for risk
        // handling and are filtered out, while a success stores request_id under
        // code_source_email_verify.
        LoginNetManager.sendVerifyCode("email", email, accountToken, riskCheckInfo)
                .doOnNext(new EmailLoginCodeCallback(this, listener, email))
                .filter(new Func1<DownloadResponse<EmailCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(DownloadResponse<EmailCodeRespondModel> response) {
                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<EmailCodeRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<EmailCodeRespondModel> response) {
                        // A success without data gives -10001 and stores no request id.
                        if (response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG, "[getVerifyCodeWithEmail] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            return;
                        }
                        //保存请求id，校验邮箱验证码时使用
                        getParams(EmailLoginExec.this).put("code_source_email_verify", response.getData().request_id);
                        // The listener hears success only after the request id is stored.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        IKLog.i(UserSDK.TAG, "[getVerifyCodeWithEmail] success");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[getVerifyCodeWithEmail] throwable Msg:" + throwable.toString());
                    }
                });
    }

    //校验邮箱验证码是否正确
    public void verifyEmailCode(String email, String code, final EmailVerifierListener listener) {
        // Checks the code against the request id from requestEmailVerifyCode. On success, the
        // returned token is stored as account_token for setPasswordWithEmail. Email is validated
        // before code.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "邮箱不能为空"));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            listener.onError(new NvwaError(-10041, "邮箱验证码不能为空"));
            return;
        }
        // There is no doOnNext or filter here, so failures reach the subscriber directly and get
        // no risk handling; a missing request id is sent as an empty string.
        LoginNetManager.checkVerifyCode("email", LoginInputFormatter.formatEmail(email), code, getStoredParam("code_source_email_verify"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<EmailTokenRespondModel>>() {
                    @Override
                    public void call(DownloadResponse<EmailTokenRespondModel> response) {
                        // A failure and missing data both report the response's own code and
                        // message, so a success without data reports whatever code the response
                        // carries.
                        if (!response.isSuccess() || response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG, "[verifierEmailCodeWithEmal] netError errorCode = %s errorMessage = %s ", response.getCode(), response.getErrorMessage());
                            return;
                        }
                        //保存服务器返回的邮箱token 作为设置密码时的accountToken
                        getParams(EmailLoginExec.this).put("account_token", response.getData().token);
                        // Success is reported only after account_token is overwritten.
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[verifierEmailCodeWithEmal] throwable Msg:" + throwable.toString());
                    }
                });
    }

    //通过邮箱设置密码
    public void setPasswordWithEmail(String email, String newPassword, final EmailPwdListener listener) {
        // Sets a new password using account_token. That token was stored by verifyEmailCode, or by
        // a login if one ran more recently. Email is validated before password.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "邮箱不能为空"));
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            listener.onError(new NvwaError(-10042, "账号密码不能为空"));
            return;
        }
        // Read at call time; if neither verifyEmailCode nor a login stored a token, an empty
        // string is sent.
        String accountToken = getStoredParam("account_token");
        LoginNetManager.setPassword("email", LoginInputFormatter.formatEmail(email), accountToken, LoginInputFormatter.formatPassword(newPassword))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DownloadResponse<Object>>() {
                    @Override
                    public void call(DownloadResponse<Object> response) {
                        // A success without data counts as a failure and reports the response's
                        // code and message.
                        if (!response.isSuccess() || response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG, "[setPasswordWithEmal] netError, errorCode = %s errorMessage = %s", response.getCode(), response.getErrorMessage());
                            return;
                        }

                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        IKLog.e(UserSDK.TAG, "[setPasswordWithEmal] throwable Msg: " + throwable.toString());
                    }
                });
    }

    // 登录成功后，获取user
    public final void loadProfileAfterLogin(final T data, final String bodyString, final Class<T> clazz, final EmailLoginListener listener) {
        // Completes any successful login: stores the token, records the login in UserSession, then
        // fetches the full user by uid. The listener is notified only from that fetch.
        IKLog.e(UserSDK.TAG, "[loadProfileAfterLogin]");
        // Passes the model with the raw response body to FlutterUserModelHelper before the session
        // sees it.
        FlutterUserModelHelper.mayHandleOriginData(data, bodyString);
        // Overwrites any account_token from verifyEmailCode, so setPasswordWithEmail then uses the
        // login token.
        params.put("account_token", data.token);
        // onLogin must run first, because the uid passed to fetchLoginResult is read back from the
        // same session.
        UserSession.getInstance(clazz).onLogin(data);
        UserSession.getInstance(clazz).fetchLoginResult(UserSession.getInstance(clazz).getUid(), new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T t) {
                if (listener != null) {
                    listener.onNewData(t);
                }
                // Pairs with the onPause call made before the login request.
                ListenerDispatcher.getInstance().onDestroy();
            }

            @Override
            public void onError(NvwaError error) {
                if (listener != null) {
                    // Copies the code and message into a new NvwaError.
                    listener.onError(new NvwaError(error.errorCode, error.errorMessage));
                }
                // After a failed fetch, the session's user data is cleared, following the onLogin
                // call above.
                UserSession.getInstance(clazz).clearUserData();
            }
        });
    }

    /**
     * Returns "" only for an absent key; a key stored with a null value, such as a missing
     * request_id, still yields null.
     */
    public final String getStoredParam(String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return "";
    }

    /**
     * Static accessor used by the anonymous subscribers via EmailLoginExec.this. It returns the
     * live map, so puts change shared state.
     */
    public static Map getParams(EmailLoginExec exec) {
        return exec.params;
    }

    /**
     * Returns the live codeVerification object, not a copy.
     */
    public static CodeVerificationEntity getCodeVerification(EmailLoginExec exec) {
        return exec.codeVerification;
    }

    /**
     * Raw-typed entry to loadProfileAfterLogin on a given instance, so the model and class types
     * are not checked.
     */
    public static void loginAndLoadProfile(EmailLoginExec exec, NvwaUserModel data, String bodyString, Class clazz, EmailLoginListener listener) {
        exec.loadProfileAfterLogin(data, bodyString, clazz, listener);
    }

    /**
     * Raw-typed entry to handleLoginError on a given instance.
     */
    public static void dispatchLoginError(EmailLoginExec exec, DownloadResponse response, String email, String password, Class clazz, EmailLoginListener listener) {
        exec.handleLoginError(response, email, password, clazz, listener);
    }
}
