/*
 * Builds one request-parameter object per account action and hands it to RxNetwork, which returns
 * an Observable of DownloadResponse typed to the response class passed in. The actions covered are
 * sending codes, phone/email/password/one-click/third-party login, binding and rebinding, profile
 * reads and updates, session checks, logoff and logout. Each nested param class carries a @Request
 * urlKey naming its endpoint, and its public fields are filled by the matching static method
 * before dispatch. The only state shared between calls is lastRequestTime, which the three
 * third-party methods read and write to reject calls made within 500 ms of the last accepted one.
 * Profile updates pass their JSON through stripJsonFields first, and logout alone reports through
 * a listener callback instead of an Observable.
 */
package com.obronix.common.user.manager;

import android.text.TextUtils;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.AccountCheckRespondModel;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.LoginOutListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.api.param.ThirdPartBindParam;
import com.obronix.common.user.api.param.ThirdPartLoginParam;
import com.obronix.common.user.email.EmailCodeRespondModel;
import com.obronix.common.user.email.EmailTokenRespondModel;
import com.obronix.common.user.entities.JiGuangInfo;
import com.obronix.common.user.entities.RiskCheckInfo;
import com.obronix.common.user.entities.ShanyanInfo;
import com.obronix.common.user.entities.SliderCheckInfo;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;
import com.obronix.nvwahttp.base.request.Request;

import http.request.HttpRequests;
import http.response.RawResponse;
import app.network.callback.DataCallback;
import app.network.request.JsonParams;
import app.network.rx.RxNetwork;
import app.download.response.DownloadResponse;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * Every method is static and builds a fresh param object per call, so nothing is carried between
 * calls except the lastRequestTime timestamp.
 */
public class LoginNetManager {

    //静态标志位 用来和上次请求做比较 防止短时间内发起多次请求
    public static long lastRequestTime = -1L;

    /**
     * 发送绑定手机验证码，传入滑块校验信息时一并提交
     */
    public static Observable<DownloadResponse<PhoneCodeRespondModel>> sendBindPhoneCode(String phone, String areaCode, String blackBox, String validateToken, String requestToken) {
        // PhoneBindCodeParam's urlKey is what routes this request to the bind-phone code endpoint;
        // the phone-login variant below differs only in its param class.
        PhoneBindCodeParam param = new PhoneBindCodeParam();
        // Slider data is attached only when both blackBox and validateToken are non-empty; with
        // blackBox "x" and validateToken "", slider_check_info stays null.
        if (!TextUtils.isEmpty(blackBox) && !TextUtils.isEmpty(validateToken)) {
            SliderCheckInfo sliderCheckInfo = new SliderCheckInfo();
            sliderCheckInfo.black_box = blackBox;
            sliderCheckInfo.validate_token = validateToken;
            param.slider_check_info = sliderCheckInfo;
        }
        // Same fixed vcode value that every other code-sending and login request in this class
        // sends.
        param.vcode = "vcd02";
        param.phone = phone;
        param.area_code = areaCode;
        param.request_token = requestToken;
        // Nothing is sent yet; the returned Observable carries the request, and its response body
        // is parsed as PhoneCodeRespondModel.
        return RxNetwork.requestSimple(param, PhoneCodeRespondModel.class);
    }

    /**
     * 发送手机登录验证码，传入滑块校验信息时一并提交
     */
    public static Observable<DownloadResponse<PhoneCodeRespondModel>> sendPhoneLoginCode(String phone, String areaCode, String blackBox, String validateToken, String requestToken) {
        // Built exactly like sendBindPhoneCode; only the param class, and so the urlKey
        // PHONE_SEND_CODE, differs.
        PhoneLoginCodeParam param = new PhoneLoginCodeParam();
        if (!TextUtils.isEmpty(blackBox) && !TextUtils.isEmpty(validateToken)) {
            SliderCheckInfo sliderCheckInfo = new SliderCheckInfo();
            sliderCheckInfo.black_box = blackBox;
            sliderCheckInfo.validate_token = validateToken;
            param.slider_check_info = sliderCheckInfo;
        }
        param.vcode = "vcd02";
        param.phone = phone;
        param.area_code = areaCode;
        param.request_token = requestToken;
        return RxNetwork.requestSimple(param, PhoneCodeRespondModel.class);
    }

    /**
     * 设置密码接口
     */
    public static Observable<DownloadResponse<Object>> setPassword(String type, String account, String token, String password) {
        // All four values are copied as given with no checks; type uses the same phone/email
        // values as the code-sending and checking methods below.
        SetPasswordParam param = new SetPasswordParam();
        param.type = type;
        param.account = account;
        param.token = token;
        param.password = password;
        return RxNetwork.requestSimple(param, Object.class);
    }

    /**
     * 游客登录
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> visitorLogin(int visitor, Class<T> clazz) {
        // visitor is passed through unchanged, and clazz decides which NvwaUserModel subtype the
        // response is parsed into.
        VisitorLoginParam param = new VisitorLoginParam();
        param.visitor = visitor;
        // app_type is hard-coded to "android" here, as in several other requests, instead of being
        // supplied by the caller.
        param.app_type = "android";
        return RxNetwork.requestSimple(param, clazz);
    }

    /**
     * 手机号登录
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> phoneLogin(String phone, String code, String requestId, String requestToken, Class<T> clazz) {
        // Unlike the code-sending step, no area_code is sent with the login; the phone, code and
        // request_id are passed as given.
        PhoneLoginParam param = new PhoneLoginParam();
        param.phone = phone;
        param.code = code;
        param.request_id = requestId;
        param.request_token = requestToken;
        param.vcode = "vcd02";
        return RxNetwork.requestSimple(param, clazz);
    }

    /**
     * 手机号 绑定
     */
    public static Observable<DownloadResponse<PhoneBindInfoModel>> bindPhone(String phone, String code, String requestId, long uid) {
        // uid names the account the phone is bound to; no slider or vcode fields are sent for this
        // check step.
        PhoneBindParam param = new PhoneBindParam();
        param.phone = phone;
        param.code = code;
        param.request_id = requestId;
        param.uid = uid;
        param.app_type = "android";
        return RxNetwork.requestSimple(param, PhoneBindInfoModel.class);
    }

    /**
     * 换绑场景，【校验原手机号码验证码】
     */
    public static Observable<DownloadResponse<OldPhoneRebindRespondModel>> checkOldPhoneForRebind(long uid, String code, String requestId, String phone) {
        // First check in a rebind: verifies the code sent to the current phone, which
        // sendOldPhoneRebindCode requests.
        PhoneReBindOldCheckParam param = new PhoneReBindOldCheckParam();
        param.code = code;
        param.uid = uid;
        param.request_id = requestId;
        param.phone = phone;
        return RxNetwork.requestSimple(param, OldPhoneRebindRespondModel.class);
    }

    /**
     * 换绑场景，【发送原手机号码验证码】
     */
    public static Observable<DownloadResponse<PhoneCodeRespondModel>> sendOldPhoneRebindCode(String areaCode, String phone, long uid, String blackBox, String validateToken, String requestToken) {
        OldPhoneReBindParam param = new OldPhoneReBindParam();
        // Same slider rule as the other code senders: both values must be non-empty or
        // slider_check_info stays null.
        if (!TextUtils.isEmpty(blackBox) && !TextUtils.isEmpty(validateToken)) {
            SliderCheckInfo sliderCheckInfo = new SliderCheckInfo();
            sliderCheckInfo.black_box = blackBox;
            sliderCheckInfo.validate_token = validateToken;
            param.slider_check_info = sliderCheckInfo;
        }
        param.vcode = "vcd02";
        param.area_code = areaCode;
        param.phone = phone;
        param.uid = uid;
        param.request_token = requestToken;
        return RxNetwork.requestSimple(param, PhoneCodeRespondModel.class);
    }

    /**
     * 校验session是否有效
     */
    public static Observable<DownloadResponse<SessionCheckRespondModel>> checkSession() {
        // The param has no fields, and this call uses RxNetwork.request instead of requestSimple,
        // as logoff and getUserProfile do.
        CheckSessionRespondParam param = new CheckSessionRespondParam();
        return RxNetwork.request(param, SessionCheckRespondModel.class);
    }

    /**
     * 用来更新用户信息 注意uid和age字段会被自动过滤
     */
    public static Observable<DownloadResponse<Object>> updateProfile(String propertiesJson) {
        String requestBody;
        // stripJsonFields returns null when the input does not parse, so a malformed string falls
        // back to sending "{}".
        JSONObject json = stripJsonFields(propertiesJson);
        // Example: '{"nick":"a","age":3,"uid":7}' becomes '{"nick":"a"}'; the unparseable string
        // "abc" becomes "{}".
        requestBody = json != null ? json.toString() : "{}";
        PostModelParam param = new PostModelParam(requestBody);
        return RxNetwork.requestSimple(param, Object.class);
    }

    /**
     * 更新部分用户信息。注意uid和age字段会被移除。
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> updatePartialProfile(String propertiesJson, Class<T> clazz) {
        // Same filtering as updateProfile, but the result goes to the partial-update endpoint and
        // is parsed into the caller's model type.
        JSONObject json = stripJsonFields(propertiesJson);
        String partial_data = json != null ? json.toString() : "{}";
        UpdatePartialProfileParams param = new UpdatePartialProfileParams(partial_data);
        return RxNetwork.requestSimple(param, clazz);
    }

    /**
     * 发送绑定新手机验证码，force 和 seqId 一并提交给服务端
     */
    public static Observable<DownloadResponse<PhoneCodeRespondModel>> sendNewPhoneRebindCode(String areaCode, String phone, long uid, int force, String seqId, String blackBox, String validateToken, String requestToken) {
        // NewPhoneLoginCodeParam is the param for REBIND_SEND_NEW_CODE, used only by this method.
        NewPhoneLoginCodeParam param = new NewPhoneLoginCodeParam();
        // force and seq_id are copied before the slider step and sent unchanged; this method gives
        // them no defaults.
        param.force = force;
        param.seq_id = seqId;
        // Slider data is included only when both blackBox and validateToken are non-empty.
        if (!TextUtils.isEmpty(blackBox) && !TextUtils.isEmpty(validateToken)) {
            SliderCheckInfo sliderCheckInfo = new SliderCheckInfo();
            sliderCheckInfo.black_box = blackBox;
            sliderCheckInfo.validate_token = validateToken;
            param.slider_check_info = sliderCheckInfo;
        }
        param.vcode = "vcd02";
        param.phone = phone;
        param.uid = uid;
        param.area_code = areaCode;
        param.request_token = requestToken;
        return RxNetwork.requestSimple(param, PhoneCodeRespondModel.class);
    }

    /**
     * 发送邮箱登录验证码
     */
    public static Observable<DownloadResponse<PhoneCodeRespondModel>> sendEmailLoginCode(String email, String blackBox, String validateToken, String requestToken) {
        // Same pattern as the phone code senders; the param's area_code field is never set here,
        // so it goes out as null.
        EmailLoginCodeParam param = new EmailLoginCodeParam();
        if (!TextUtils.isEmpty(blackBox) && !TextUtils.isEmpty(validateToken)) {
            SliderCheckInfo sliderCheckInfo = new SliderCheckInfo();
            sliderCheckInfo.black_box = blackBox;
            sliderCheckInfo.validate_token = validateToken;
            param.slider_check_info = sliderCheckInfo;
        }
        param.vcode = "vcd02";
        param.email = email;
        param.request_token = requestToken;
        return RxNetwork.requestSimple(param, PhoneCodeRespondModel.class);
    }

    /**
     * 换绑场景，校验新手机号验证码
     */
    public static Observable<DownloadResponse<PhoneBindInfoModel>> checkNewPhoneRebind(long uid, String code, String requestId, String phone) {
        // Second check in a rebind: verifies the code sent to the new phone and returns bind info
        // like bindPhone does.
        PhoneReBindNewCheckParam param = new PhoneReBindNewCheckParam();
        param.code = code;
        param.uid = uid;
        param.request_id = requestId;
        param.phone = phone;
        param.app_type = "android";
        return RxNetwork.requestSimple(param, PhoneBindInfoModel.class);
    }

    /**
     * 注销
     */
    public static Observable<DownloadResponse<Object>> logoff() {
        // Sends only app_type; like checkSession it uses RxNetwork.request.
        LogoffParam param = new LogoffParam();
        param.app_type = "android";
        return RxNetwork.request(param, Object.class);
    }

    /**
     * 3方登录注册
     * 优化请求策略，短时间内的请求过于频繁，则直接请求失败返回
     * @param platForm 3方平台
     * @param openId   当前3方平台的openId
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> trilateralLogin(String platForm, String app_id, String openId, String code, String access_token, String idToken, Class<T> clazz) {
        // Throttle shared with loginWithThirdPart and bindThirdPart: -1 means no accepted call
        // yet. With lastRequestTime at 1000 and the clock at 1300, the gap of 300 is under 500, so
        // a local failure is returned.
        if (lastRequestTime != -1 && System.currentTimeMillis() - lastRequestTime < 500) {
            //两次请求间隔小于一定时间,则认为本次点击无效
            DownloadResponse<T> response = new DownloadResponse<>();
            // The rejection response is built locally with code -10000 and no network call, so
            // subscribers see it as an ordinary failed DownloadResponse.
            response.setCode(-10000);
            response.setErrorMsg("短时间内收到多次请求");
            return Observable.just(response);
        }
        // Updated only on the accepted path, so rejected calls do not extend the window. The stamp
        // is taken before the request runs, whatever its outcome.
        lastRequestTime = System.currentTimeMillis();

        // app_type is fixed to "android" in this variant, while loginWithThirdPart takes it from
        // the caller's params.
        TrilateralLoginParam param = new TrilateralLoginParam();
        param.plat = platForm;
        param.app_id = app_id;
        param.openid = openId;
        param.code = code;
        param.access_token = access_token;
        param.app_type = "android";
        param.idtoken = idToken;
        return RxNetwork.requestSimple(param, clazz);
    }

    /**
     * 3方登录注册
     * 优化请求策略，短时间内的请求过于频繁，则直接请求失败返回
     * @param params 参数
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> loginWithThirdPart(ThirdPartLoginParam params, Class<T> clazz) {
        // Same 500 ms check against the shared timestamp, so a trilateralLogin accepted 200 ms
        // earlier also blocks this call.
        if (lastRequestTime != -1 && System.currentTimeMillis() - lastRequestTime < 500) {
            //两次请求间隔小于一定时间,则认为本次点击无效
            DownloadResponse<T> response = new DownloadResponse<>();
            response.setCode(-10000);
            response.setErrorMsg("短时间内收到多次请求");
            return Observable.just(response);
        }
        lastRequestTime = System.currentTimeMillis();
        // Copies the camelCase fields of ThirdPartLoginParam into the snake_case fields of the
        // request, and also fills external_id, nick_name and portrait, which trilateralLogin
        // leaves null.
        TrilateralLoginParam rawParams = new TrilateralLoginParam();
        rawParams.access_token = params.accessToken;
        rawParams.app_type = params.appType;
        rawParams.app_id = params.appId;
        rawParams.idtoken = params.idToken;
        rawParams.code = params.code;
        rawParams.openid = params.openId;
        rawParams.external_id = params.externalId;
        rawParams.nick_name = params.nickName;
        rawParams.portrait = params.portrait;
        rawParams.plat = params.platform;
        return RxNetwork.requestSimple(rawParams, clazz);
    }

    /**
     * 3方登录绑定
     * 优化请求策略，短时间内的请求过于频繁，则直接请求失败返回
     *
     * @param bindParam 参数
     */
    public static Observable<DownloadResponse<PhoneBindInfoModel>> bindThirdPart(ThirdPartBindParam bindParam) {
        // Shares the throttle with both login methods; a bind made within 500 ms of any accepted
        // third-party login is rejected with -10000.
        if (lastRequestTime != -1 && System.currentTimeMillis() - lastRequestTime < 500) {
            //两次请求间隔小于一定时间,则认为本次点击无效
            DownloadResponse<PhoneBindInfoModel> response = new DownloadResponse<>();
            response.setCode(-10000);
            response.setErrorMsg("短时间内收到多次请求");
            return Observable.just(response);
        }
        lastRequestTime = System.currentTimeMillis();

        // app_type is forced to "android"; ThirdPartBindParam supplies only the platform, ids,
        // code and tokens.
        TrilateralBindParam rawParams = new TrilateralBindParam();
        rawParams.plat = bindParam.platform;
        rawParams.app_id = bindParam.appId;
        rawParams.openid = bindParam.openId;
        rawParams.code = bindParam.code;
        rawParams.access_token = bindParam.accessToken;
        rawParams.external_id = bindParam.externalId;
        rawParams.app_type = "android";

        return RxNetwork.requestSimple(rawParams, PhoneBindInfoModel.class);
    }

    /**
     * 过滤uid和age字段
     */
    public static JSONObject stripJsonFields(String propertiesJson) {
        JSONObject json;
        try {
            // A parse failure is caught, logged and turned into a null return, which both
            // profile-update callers replace with "{}".
            json = new JSONObject(propertiesJson);
            // Only top-level keys are removed; a uid or age nested inside another object is left
            // in place.
            if (json.has("age")) {
                json.remove("age");
            }
            if (json.has("uid")) {
                json.remove("uid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * 获取用户信息
     *
     * @param fUid 未使用
     * @param id   用户id
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> getUserProfile(long fUid, long id, Class<T> clazz) {
        // Only id is sent; fUid is accepted but never read.
        GetModelParam param = new GetModelParam();
        param.id = id;
        return RxNetwork.request(param, clazz);
    }

    /**
     * 登出
     */
    public static void logout(final LoginOutListener listener) {
        LogoutParams logoutParams = new LogoutParams();
        // Uses HttpRequests with a callback instead of RxNetwork, so the result reaches the caller
        // through the listener. The listener must be non-null, since both callbacks call it
        // directly.
        HttpRequests.getRequestWithType(logoutParams, Object.class, new DataCallback<Object>() {
            @Override
            public void onSuccess(Object data, RawResponse rspBase) {
                // The raw response is passed on and the parsed data object is dropped.
                listener.onSuccess(rspBase);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg, RawResponse data) {
                // Error code, message and raw response are forwarded unchanged.
                listener.onFailed(errorCode, errorMsg, data);
            }
        });
    }

    /**
     * 极光登录
     *
     * @param loginTokenStr 极光客户端一键登录回调之后取到的token
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> jiguangLogin(String loginTokenStr, Class<T> clazz) {
        // The token is sent as login_token, and the response is parsed into the caller's model
        // type.
        JiguangLoginParam param = new JiguangLoginParam();
        param.login_token = loginTokenStr;
        return RxNetwork.requestSimple(param, clazz);
    }

    /**
     * 闪验登录
     *
     * @param appid        闪验颁发的appid
     * @param access_token 一键登录取到的access_token
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> shanyanLogin(String appid, String access_token, Class<T> clazz) {
        // Sent to ACCOUNT_PHONE_ONE_CLICK_LOGIN with the caller's app_id and access_token; no
        // app_type is added.
        ShanyanLoginParam param = new ShanyanLoginParam();
        param.app_id = appid;
        param.access_token = access_token;
        return RxNetwork.requestSimple(param, clazz);
    }

    /**
     * 邮箱登录注册
     * ACCOUNT_EMAIL_LOGIN
     *
     * @param email      用户邮箱
     * @param code       用户收到的邮件验证码
     * @param request_id 请求ID
     */
    public static <T extends NvwaUserModel> Observable<DownloadResponse<T>> emailLogin(String email, String code, String request_id, String requestToken, Class<T> clazz) {
        // Mirrors phoneLogin, with email in place of phone and the same vcode and request_token
        // fields.
        EmailLoginParam param = new EmailLoginParam();
        param.email = email;
        param.code = code;
        param.request_id = request_id;
        param.vcode = "vcd02";
        param.request_token = requestToken;
        return RxNetwork.requestSimple(param, clazz);
    }

    /**
     * 账号状态检查
     *
     * @param type        类型 phone / email
     * @param account     账号
     * @param area_code   手机对应的地区码
     * @param target_type 目标类型
     * @param check_info  本地风控检查信息
     */
    public static Observable<DownloadResponse<AccountCheckRespondModel>> checkAccountStatus(String type, String account, String area_code, String target_type, RiskCheckInfo check_info) {
        // Nothing is validated here; type, account, area_code and target_type are sent as given,
        // and check_info is attached as an object.
        AccountCheckParam param = new AccountCheckParam();
        param.type = type;
        param.account = account;
        param.area_code = area_code;
        param.target_type = target_type;
        param.vcode = "vcd02";
        param.check_info = check_info;
        return RxNetwork.requestSimple(param, AccountCheckRespondModel.class);
    }

    /**
     * 账号密码登录
     *
     * @param type       类型 phone / email
     * @param account    账号
     * @param password   账号对应密码
     * @param area_code  手机对应的地区码
     * @param check_info 本地风控检查信息
     */
    public static <T extends NvwaUserModel<? extends NvwaUserProfile>> Observable<DownloadResponse<T>> loginByPassword(String type, String account, String password, String area_code, RiskCheckInfo check_info, Class<T> clazz) {
        // The bound on T requires a model whose profile type extends NvwaUserProfile; other
        // request fields follow checkAccountStatus.
        LoginByPasswordParam param = new LoginByPasswordParam();
        param.type = type;
        param.account = account;
        param.password = password;
        param.check_info = check_info;
        param.area_code = area_code;
        param.vcode = "vcd02";
        return RxNetwork.requestSimple(param, clazz);
    }

    /**
     * 发送设置密码的验证码
     *
     * @param type       类型 phone / email
     * @param account    账号
     * @param area_code  手机对应的地区码
     * @param check_info 本地风控检查信息
     */
    public static Observable<DownloadResponse<EmailCodeRespondModel>> sendVerifyCode(String type, String account, String area_code, RiskCheckInfo check_info) {
        // Sends a code for setting a password; unlike the slider-based senders, risk data travels
        // as check_info.
        VerifyCodeParam param = new VerifyCodeParam();
        param.type = type;
        param.account = account;
        param.area_code = area_code;
        param.check_info = check_info;
        param.vcode = "vcd02";
        return RxNetwork.requestSimple(param, EmailCodeRespondModel.class);
    }

    /**
     * 校验设置密码的验证码
     *
     * @param type       类型 phone / email
     * @param account    账号
     * @param code       验证码
     * @param request_id 请求ID
     */
    public static Observable<DownloadResponse<EmailTokenRespondModel>> checkVerifyCode(String type, String account, String code, String request_id) {
        // Unlike sendVerifyCode, no vcode or area_code is sent with this check.
        CheckCodeParam param = new CheckCodeParam();
        param.type = type;
        param.account = account;
        param.code = code;
        param.request_id = request_id;
        return RxNetwork.requestSimple(param, EmailTokenRespondModel.class);
    }

    /**
     * Has no fields and is used only by logout through HttpRequests.getRequestWithType.
     */
    @Request(urlKey = "USERCETER_SESSION_LOGOUT")
    public static class LogoutParams {
    }

    /**
     * The JSON string goes to JsonParams as-is; the caller has already stripped uid and age.
     */
    @Request(urlKey = "USER_PROFILE_UPDATE_V2")
    public static class UpdatePartialProfileParams extends JsonParams {
        public UpdatePartialProfileParams(String data) {
            super(data);
        }
    }

    /**
     * Only id is carried; getUserProfile ignores its fUid argument.
     */
    @Request(urlKey = "USER_PROFILE_GET")
    public static class GetModelParam {
        public long id;
    }

    /**
     * Same construction as UpdatePartialProfileParams but bound to the full profile-update urlKey.
     */
    @Request(urlKey = "USER_PROFILE_UPDATE")
    public static class PostModelParam extends JsonParams {
        public PostModelParam(String data) {
            super(data);
        }
    }

    @Request(urlKey = "ACCOUNT_UNBIND")
    public static class TrilateralUnbindParam {
        //3方平台
        public String plat;
    }

    /**
     * Filled by bindThirdPart, which always sets app_type to "android".
     */
    @Request(urlKey = "ACCOUNT_THIRD_BIND")
    public static class TrilateralBindParam {
        public String app_id;
        //平台
        public String plat;
        //3方平台的openId
        public String openid;
        //登录code
        public String code;
        public String access_token;
        public String external_id;
        public String app_type;
    }

    /**
     * Shared by trilateralLogin and loginWithThirdPart; only the latter fills external_id,
     * nick_name and portrait.
     */
    @Request(urlKey = "ACCOUNT_THIRDPART_LOGIN")
    public static class TrilateralLoginParam {

        //3方平台
        public String plat;

        public String app_id;

        //3方平台的openId
        public String openid;

        //登录code
        public String code;

        public String access_token;

        public String app_type;

        public String idtoken;

        public String external_id;

        //昵称
        public String nick_name;

        public String portrait;
    }

    /**
     * Has no fields, so the request sends only what the network layer itself adds.
     */
    @Request(urlKey = "ACCOUNT_SESSION_CHECK")
    public static class CheckSessionRespondParam {
    }

    /**
     * Set to "android" by logoff.
     */
    @Request(urlKey = "ACCOUNT_LOGOFF")
    public static class LogoffParam {
        public String app_type;
    }

    /**
     * Filled by checkNewPhoneRebind, the only rebind step that sends app_type.
     */
    @Request(urlKey = "REBIND_CHECK_NEW_CODE")
    public static class PhoneReBindNewCheckParam {
        public String request_id;
        public long uid;
        public String phone;
        public String code;
        public String app_type;
    }

    /**
     * Used by sendNewPhoneRebindCode to request a code for the new phone.
     */
    @Request(urlKey = "REBIND_SEND_NEW_CODE")
    public static class NewPhoneLoginCodeParam {

        public long uid;

        public String phone;

        public String area_code;

        /**
         * Copied from the caller without change.
         */
        public int force;

        public String seq_id;

        /**
         * Left null unless both slider values were non-empty.
         */
        public SliderCheckInfo slider_check_info;

        public String vcode;

        public String request_token;
    }

    /**
     * Filled by checkOldPhoneForRebind; it has no app_type, unlike the new-phone check.
     */
    @Request(urlKey = "REBIND_CHECK_CUR_CODE")
    public static class PhoneReBindOldCheckParam {
        public String request_id;
        public long uid;
        public String phone;
        public String code;
    }

    /**
     * Used by sendOldPhoneRebindCode; it has no force or seq_id, unlike the new-phone sender.
     */
    @Request(urlKey = "REBIND_SEND_CUR_CODE")
    public static class OldPhoneReBindParam {

        public long uid;

        public String phone;

        public String area_code;

        public SliderCheckInfo slider_check_info;

        public String vcode;

        public String request_token;
    }

    /**
     * Filled by bindPhone, with app_type fixed to "android".
     */
    @Request(urlKey = "BIND_CHECK_CODE")
    public static class PhoneBindParam {
        public String request_id;

        //手机号
        public String phone;

        public long uid;

        //验证码
        public String code;

        public String app_type;
    }

    @Request(urlKey = "ACCOUNT_BIND_QUERY")
    public static class PhoneBindInfoParam {
    }

    /**
     * Filled by visitorLogin, where app_type is always "android".
     */
    @Request(urlKey = "USER_VISITOR_LOGIN")
    public static class VisitorLoginParam {
        public int visitor;
        public String app_type;
    }

    /**
     * Filled by phoneLogin; vcode is the fixed value sent by the code senders too.
     */
    @Request(urlKey = "ACCOUNT_PHONE_LOGIN")
    public static class PhoneLoginParam {
        //手机号
        public String phone;
        //手机验证码
        public String code;
        //请求ID
        public String request_id;
        public String vcode;
        public String request_token;
    }

    /**
     * Filled by sendBindPhoneCode; it has the same fields as PhoneLoginCodeParam but a different
     * urlKey.
     */
    @Request(urlKey = "BIND_SEND_CODE")
    public static class PhoneBindCodeParam {
        //电话号码
        public String phone;
        //国家编码
        public String area_code;
        public String vcode;
        public String request_token;
        public SliderCheckInfo slider_check_info;
    }

    /**
     * Filled by sendPhoneLoginCode.
     */
    @Request(urlKey = "PHONE_SEND_CODE")
    public static class PhoneLoginCodeParam {
        //电话号码
        public String phone;
        //国家编码
        public String area_code;
        public String vcode;
        public String request_token;
        public SliderCheckInfo slider_check_info;
    }

    @Request(urlKey = "ACCOUNT_PHONE_ONE_CLICK_BIND")
    public static class PhoneOneClickBindParam {
        public String type;
        public ShanyanInfo shanyan;
        public JiGuangInfo jiguang;
        public String app_type;
    }

    /**
     * Filled by jiguangLogin with the token as the only field.
     */
    @Request(urlKey = "ACCOUNT_PHONE_JIGUANG_CLICK_LOGIN")
    public static class JiguangLoginParam {
        //极光sdk的login_token
        public String login_token;
    }

    /**
     * Filled by shanyanLogin.
     */
    @Request(urlKey = "ACCOUNT_PHONE_ONE_CLICK_LOGIN")
    public static class ShanyanLoginParam {
        //闪验颁发的appid
        public String app_id;
        public String access_token;
    }

    /**
     * Filled by emailLogin.
     */
    @Request(urlKey = "ACCOUNT_EMAIL_LOGIN")
    public static class EmailLoginParam {
        //用户邮箱
        public String email;
        //验证码
        public String code;
        //请求ID
        public String request_id;
        public String vcode;
        public String request_token;
    }

    /**
     * Filled by sendEmailLoginCode.
     */
    @Request(urlKey = "EMAIL_SEND_CODE")
    public static class EmailLoginCodeParam {
        //用户邮箱
        public String email;
        public String vcode;
        public String request_token;

        public SliderCheckInfo slider_check_info;

        /**
         * Not assigned by sendEmailLoginCode, so it stays null.
         */
        public String area_code;
    }

    /**
     * Filled by checkAccountStatus; check_info is carried as a nested object.
     */
    @Request(urlKey = "ACCOUNT_STATUS_CHECK")
    public static class AccountCheckParam {
        public String type;

        public String account;

        public String target_type;

        public String vcode;

        public String area_code;

        public RiskCheckInfo check_info;

    }

    /**
     * Filled by loginByPassword with the same fields as AccountCheckParam except that password
     * replaces target_type.
     */
    @Request(urlKey = "ACCOUNT_PASSWORD_LOGIN")
    public static class LoginByPasswordParam {
        public String type;

        public String account;

        public String password;

        public String vcode;

        public String area_code;

        public RiskCheckInfo check_info;
    }

    /**
     * Filled by sendVerifyCode.
     */
    @Request(urlKey = "ACCOUNT_PASSWORD_SET_SEND_CODE")
    public static class VerifyCodeParam {
        public String type;

        public String account;

        public String area_code;

        public String vcode;

        public RiskCheckInfo check_info;
    }

    /**
     * Filled by checkVerifyCode; it carries the request_id from the code-sending step together
     * with the code.
     */
    @Request(urlKey = "ACCOUNT_PASSWORD_SET_CHECK_CODE")
    public static class CheckCodeParam {
        public String type;

        public String account;

        public String request_id;

        public String code;
    }

    /**
     * Filled by setPassword with all four values passed through as given.
     */
    @Request(urlKey = "ACCOUNT_PASSWORD_SET")
    public static class SetPasswordParam {
        public String type;

        public String account;

        public String token;

        public String password;
    }
}
