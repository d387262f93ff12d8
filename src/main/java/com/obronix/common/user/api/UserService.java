/*
 * Declares the user account contract over a model type T bound to NvwaUserModel. It covers setup,
 * phone, email, third-party and visitor sign-in, phone binding and rebinding, session and password
 * checks, profile updates and a cached user model. Most operations return void and report their
 * outcome through a listener argument, so each request carries its own callback. Several WeChat
 * and QQ entry points are marked deprecated.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obronix.common.user.api.login.EmailCheckListener;
import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.api.login.EmailLoginListener;
import com.obronix.common.user.api.login.EmailPwdListener;
import com.obronix.common.user.api.login.EmailVerifierListener;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneCheckListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.PhonePwdListener;
import com.obronix.common.user.api.login.PhoneVerifierListener;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;

import app.sdk.core.user.listener.LifecycleListener;

import org.json.JSONObject;

public interface UserService<T extends NvwaUserModel> {

    /**
     * Receives the Class object for T, the same type that getUserModel returns and that
     * updateUserModelCache accepts.
     */
    void init(Context context,Class<T> userModelClass);

    @Deprecated
    void initThirdPlatformSdk(Context context, Class<T> userModelClass);

    void getPhoneLoginCode(String phone, String areaCode, PhoneLoginCodeListener loginCodeListener);

    void loginByPhone(String phone, String areaCode, String code, PhoneLoginListener<T> loginListener);

    /**
     * Takes a code alongside the password. The signature alone does not say whether either may be
     * null.
     */
    void loginByPasswordWithPhone(String phone, String areaCode, String password, String code, PhoneLoginListener<T> loginListener);

    /**
     * The listener comes first. The six strings match the fields of ThirdPartBindParam one-to-one.
     */
    void loginByThirdparty(ThirdpartyLoginListener<T> loginListener,String platform, String appId, String openId, String code, String accessToken,String externalId);

    void loginWithEmailCode(String email, String code,EmailLoginListener<T> loginListener);

    void loginByPasswordWithEmail(String email, String password, String code,EmailLoginListener<T> loginListener);

    void getEmailLoginCode(String email, EmailLoginCodeListener loginCodeListener);

    boolean isPhoneBind();

    String getPhone();

    /**
     * Shares its phone and area code parameters with phoneBind, which adds the received code.
     */
    void getPhoneBindCode(String phone, String areaCode, PhoneBindCodeListener bindCodeListener);

    void phoneBind(String phone, String areaCode, String code, PhoneBindListener bindListener);

    void releaseLoginResource();

    void checkSession(SessionCheckListener sessionListener);

    /**
     * Uses the generic Callback with a PhoneBindInfoModel result and a String, instead of a
     * dedicated listener type.
     */
    void bindInfoCheck(Callback<PhoneBindInfoModel, String> bindListener);

    /**
     * The rebind steps run over two phones. The old-phone code and check come before the new-phone
     * code and check, each step with its own listener type.
     */
    void getOldPhoneReBindCode(String phone, String areaCode, OldPhoneRebindCodeListener listener);

    void phoneReBindOldCheck(String phone, String areaCode, String code, OldPhoneRebindListener listener);

    /**
     * Only this step carries an int bindStatus and a bindId string.
     */
    void getNewPhoneReBindCode(String phone, String areaCode,int bindStatus,String bindId, NewPhoneRebindCodeListener listener);

    void phoneReBindNewCheck(String phone, String areaCode, String code, NewPhoneRebindListener listener);

    boolean isWechatBind();

    boolean isLogin();

    @Deprecated
    boolean isWechatInstall();

    @Deprecated
    void loginByWeChat(Bundle extras,WechatLoginListener<T> loginListener);

    @Deprecated
    void loginByWeChat(String code,WechatLoginListener<T> loginListener);

    @Deprecated
    void bindByWechatClient(WechatBindClientListener bindListener);

    @Deprecated
    void loginByWeChatClient(WechatLoginClientListener loginListener);

    @Deprecated
    void bindByWechat(String appId, String code, WechatBindListener bindListener);

    @Deprecated
    void bindByWechat(Bundle extras,WechatBindListener bindListener);

    @Deprecated
    void loginByQQ(Activity activity, QQLoginClientListener loginListener);

    @Deprecated
    boolean isQQInstall(Context activity);

    @Deprecated
    void handleQQActivityResult(JSONObject json);

    String getSession();

    void logoff(LogoffListener listener);

    /**
     * The Flutter variants take raw JSON strings rather than a T instance.
     */
    void updateFlutterUserProfile(String json,UpdateUserProfileListener updateUserProfileListener);

    void saveFlutterUserModel(String json,SaveUserModelListener userModelListener);

    long getUid();

    void checkAccountInfoWithPhone(String phone, String areaCode, String password,PhoneCheckListener phoneCheckListener);

    void checkAccountInfoWithEmail(String email, String password, EmailCheckListener emailCheckListener);

    void setPasswordWithPhone(String phone, String areaCode, String password, PhonePwdListener phonePwdListener);

    void setPasswordWithEmal(String email, String password, EmailPwdListener emailPwdListener);

    void getVerifyCodeWithPhone(String phone, String areaCode,PhoneLoginCodeListener phoneLoginCodeListener);

    void verifierPhoneCodeWithPhone(String phone, String areaCode, String code, PhoneVerifierListener phoneVerifierListener);

    void getVerifyCodeWithEmail(String email, EmailLoginCodeListener loginCodeListener);

    void verifierEmailCodeWithEmal(String email, String code, EmailVerifierListener emailVerifierListener);

    /**
     * The appId and token correspond to the app_id and access_token held in OneClickBindParam's
     * ShanyanInfo.
     */
    void loginByShanyan(ThirdpartyLoginListener<T> loginListener,String shanyanAppId, String shanyanToken);

    /**
     * Shares ThirdpartyLoginListener with loginByThirdparty and loginByShanyan, but takes only a
     * single token string.
     */
    void loginByJiguang(ThirdpartyLoginListener<T> loginListener, String jiguangToken);

    /**
     * Unlike the other login listeners, VisitorLoginListener is not parameterised by T.
     */
    void visitorLogin(int source, VisitorLoginListener loginListener);

    void updatePartialUserProfile(String json,UpdateUserProfileListener updateUserProfileListener);

    /**
     * Returns synchronously, whereas fetchUserModel delivers a T through its listener.
     */
    T getUserModel();

    /**
     * Writes the given T into the cache and reports through SaveUserModelListener. clearUserModel
     * takes no callback.
     */
    void updateUserModelCache(T t, SaveUserModelListener listener);

    void clearUserModel();

    void fetchUserModel(FetchUserModelListener<T> listener);

    void logout();

    /**
     * Registration and unregistration are a matched pair taking the same LifecycleListener
     * instance.
     */
    void registerUserStatusListener(LifecycleListener listener);
    void unRegisterUserStatusListener(LifecycleListener listener);
}
