/*
 * Wraps one UserService implementation behind a guarded facade for login, binding and profile
 * calls. A subclass supplies the model class, and init builds a UserServiceImpl, hands it the
 * context and that class, and sets hasInit so it runs once per instance. Apart from init,
 * assetInit, getModelClass and shouldInitThird, each method calls assetInit first and forwards to
 * the matching proxyService method. Arguments and listeners pass through unchanged, except in the
 * Map overload of updatePartialUserProfile, so callbacks come from the service.
 */
package com.obronix.common.user.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.NvwaUserProfile;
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
import com.obronix.common.user.trackData.UserSdkInitTrackData;
import com.obronix.common.user.util.Assert;

import app.sdk.core.user.listener.LifecycleListener;
import app.user.service.UserServiceImpl;

import java.util.Map;

/**
 * 统一用户SDK：用户登录、用户信息管理、登录状态等。
 * 使用时需继承此类并实现 getModelClass。
 */

public abstract class UserSDK<T extends NvwaUserModel<? extends NvwaUserProfile>> {
    /**
     * Mutable static log tag shared by every subclass.
     */
    public static String TAG = "UserSDK";

    /**
     * Null until init runs; every guarded method dereferences it after assetInit.
     */
    public UserService<T> proxyService = null;
    /**
     * Its result is handed to the service's init together with the context.
     */
    public abstract Class<T> getModelClass();
    /**
     * 是否需要初始化第三方
     *
     * @return
     */
    public boolean shouldInitThird() {
        // Base answer; subclasses may override it to return false.
        return true;
    }

    /**
     * Set only after proxyService.init returns, so an init that throws leaves it false and a later
     * init builds a fresh service.
     */
    public boolean hasInit = false;

    public void init(Context context) {
        // A second call logs an error and returns, keeping the first service and sending no
        // tracking event.
        if (hasInit) {
            IKLog.e(TAG, "NvaUserSdk",
                    "=========== 请勿充重复初始化UserSdk ! ==========");
            return;
        }
        proxyService = new UserServiceImpl<>();
        proxyService.init(context, getModelClass());
        hasInit = true;
        IKLog.i(TAG, "[init]");
        // The init tracking event is therefore sent at most once per instance, after the first
        // successful init.
        Trackers.getInstance().sendTrackData(new UserSdkInitTrackData());
    }

    /**
     * 务必在init之后调用
     */
    public void assetInit() {
        // If Assert.isTrue returns instead of throwing while hasInit is false, proxyService is
        // still null and the caller's next delegation throws NullPointerException.
        Assert.isTrue(hasInit, "用户SDK " + "未初始化，无法使用相关的功能");
    }

    /**
     * 用户是否登录了
     *
     * @return
     */
    public boolean isLogin() {
        assetInit();
        // The answer comes from the service's state; nothing is cached in this class.
        return proxyService.isLogin();
    }

    /**
     * 获取用户的Uid
     *
     * @return
     */
    public long getUid() {
        assetInit();
        return proxyService.getUid();
    }

    /**
     * 获取用户的session
     *
     * @return
     */
    public String getSession() {
        assetInit();
        return proxyService.getSession();
    }

    /**
     * 访客登录
     *
     * @param app_id
     * @param listener
     */
    public void visitorLogin(final int app_id, VisitorLoginListener<T> listener) {
        // app_id is an int here, while the phone calls take it as a String.
        assetInit();
        proxyService.visitorLogin(app_id, listener);
    }

    /**
     * 检查用户登录状态
     *
     * @param listener
     */
    public void checkSession(SessionCheckListener listener) {
        // The listener goes to the service untouched, so its callbacks come from the service.
        assetInit();
        proxyService.checkSession(listener);
    }

    /**
     * 请求验证码（手机号验证码登录使用）
     *
     * @param app_id
     * @param phone
     * @param listener
     */
    public void getPhoneLoginCode(final String app_id, final String phone, PhoneLoginCodeListener listener) {
        assetInit();
        // Forwards to getPhoneLoginCode; the other phone code request goes to
        // getVerifyCodeWithPhone instead.
        proxyService.getPhoneLoginCode(app_id, phone, listener);
    }

    /**
     * 验证短信验证码（手机号验证码登录使用）
     *
     * @param app_id
     * @param phone
     * @param verificationode
     * @param listener
     */
    public void loginByPhone(final String app_id,
                             final String phone,
                             final String verificationode,
                             final PhoneLoginListener<T> listener) {
        assetInit();
        // The code argument keeps its verificationode spelling and is forwarded in the same
        // position.
        proxyService.loginByPhone(app_id, phone, verificationode, listener);
    }

    /**
     * 账号密码登录
     *
     * @param app_id
     * @param phone
     * @param password
     * @param verification_code
     * @param listener
     */
    public void loginByPasswordWithPhone(final String app_id,
                                         final String phone,
                                         final String password,
                                         final String verification_code,
                                         final PhoneLoginListener<T> listener) {
        assetInit();
        // Takes a verification_code next to the password; all five arguments reach the service in
        // the same order.
        proxyService.loginByPasswordWithPhone(app_id, phone, password, verification_code, listener);
    }

    /**
     * 检查手机号注册情况
     * @param app_id
     * @param phone
     * */
    public void checkPhoneInfo(String app_id,String phone, String area_code , PhoneCheckListener listener){
        assetInit();
        // Forwards to checkAccountInfoWithPhone, with area_code travelling as the third argument.
        proxyService.checkAccountInfoWithPhone(app_id ,phone, area_code , listener);
    }

    /**
     * 请求验证码（手机号）
     * */
    public void getVerifyCodeWithPhone(final String app_id, final String phone, PhoneLoginCodeListener listener) {
        assetInit();
        // Same argument shape as getPhoneLoginCode, but it reaches a different service method.
        proxyService.getVerifyCodeWithPhone(app_id, phone, listener);
    }

    /**
     * 验证短信验证码（手机号）
     * */
    public void verifierPhoneCodeWithPhone(final String app_id,
                                           final String phone,
                                           final String code,
                                           final PhoneVerifierListener listener) {
        assetInit();
        // Takes a PhoneVerifierListener, which, unlike the login listeners, carries no model type
        // parameter.
        proxyService.verifierPhoneCodeWithPhone(app_id, phone, code, listener);
    }
    /**
     * 设置密码 包括首次设置和重置密码
     * */
    public void setPasswordWithPhone(final String app_id,
                                     final String phone,
                                     final String password,
                                     final PhonePwdListener listener) {
        assetInit();
        // The same call covers a first set and a reset, with no flag to tell them apart.
        proxyService.setPasswordWithPhone(app_id, phone, password, listener);
    }
    /**
     * 请求手机号绑定验证码
     * */
    public void getPhoneBindCode(String app_id,
                                 String phone,
                                 PhoneBindCodeListener listener) {
        assetInit();
        // All arguments go to the service as given; no local validation is done here or in the
        // other phone methods.
        proxyService.getPhoneBindCode(app_id, phone, listener);
    }
    /**
     * 手机号绑定
     * */
    public void phoneBind(String app_id,
                          String phone,
                          String code,
                          PhoneBindListener listener) {
        assetInit();
        proxyService.phoneBind(app_id, phone, code, listener);
    }
    /**
     * 请求验证原手机验证码（更换手机号使用）
     * */
    public void getOldPhoneReBindCode(String app_id,
                                      String phone,
                                      OldPhoneRebindCodeListener listener) {
        assetInit();
        // The old-phone request needs only app_id and phone, while the new-phone request also
        // carries old_phone_uid and a code.
        proxyService.getOldPhoneReBindCode(app_id, phone, listener);
    }
    /**
     * 请求验证新手机验证码（更换手机号使用）
     * */
    public void getNewPhoneReBindCode(String app_id,
                                      String phone,
                                      int old_phone_uid,
                                      String verificationode,
                                      NewPhoneRebindCodeListener listener) {
        assetInit();
        proxyService.getNewPhoneReBindCode(app_id, phone, old_phone_uid, verificationode, listener);
    }

    /**
     * 验证原手机号验证码（更换手机号使用）
     * */
    public void phoneReBindOldCheck(String app_id,
                                    String phone,
                                    String sms_token,
                                    OldPhoneRebindListener listener) {
        assetInit();
        // The old and new checks share one argument list and differ only in the service method and
        // listener type.
        proxyService.phoneReBindOldCheck(app_id, phone, sms_token, listener);
    }

    /**
     * 验证新手机号验证码（更换手机号使用）
     * */
    public void phoneReBindNewCheck(String app_id,
                                    String phone,
                                    String sms_token,
                                    NewPhoneRebindListener listener) {
        assetInit();
        proxyService.phoneReBindNewCheck(app_id, phone, sms_token, listener);
    }
    /**
     * 注销账号接口
     * */
    public void logoff(LogoffListener listener) {
        assetInit();
        // Only the listener is forwarded, so the account affected is whatever the service
        // currently holds.
        proxyService.logoff(listener);
    }
    /**
     * 请求验证码（邮箱验证码登录使用）
     * */
    public void getEmailLoginCode(String email, EmailLoginCodeListener listener) {
        assetInit();
        // Among the email calls, only password login and checkEmailInfo take an app_id.
        proxyService.getEmailLoginCode(email, listener);
    }

    /**
     * 验证验证码（邮箱验证码登录使用）
     * */
    public void loginByCodeWithEmail(String email, String code, final EmailLoginListener<T> listener) {
        assetInit();
        // Forwards to loginWithEmailCode, whose name differs from this method's.
        proxyService.loginWithEmailCode(email, code, listener);
    }

    /**
     * 账号密码登录
     * */
    public void loginByPasswordWithEmail(final String app_id, final String email, final String password,
                                         final EmailLoginListener<T> listener) {
        assetInit();
        proxyService.loginByPasswordWithEmail(app_id, email, password, listener);
    }
    /**
     * 请求验证码（邮箱）
     * */
    public void getVerifyCodeWithEmail(final String email, final EmailLoginCodeListener listener) {
        assetInit();
        // Same shape as getEmailLoginCode, but it forwards to a different service method.
        proxyService.getVerifyCodeWithEmail(email, listener);
    }
    /**
     * 验证邮箱验证码
     * */
    public void verifierEmailCodeWithEmal(final String email, final String code, final EmailVerifierListener listener) {
        assetInit();
        // Keeps the Emal spelling, matching the service method it forwards to.
        proxyService.verifierEmailCodeWithEmal(email, code, listener);
    }
    /**
     * 设置密码 包括首次设置和重置密码
     * */
    public void setPasswordWithEmal(final String email, final String password, final EmailPwdListener listener) {
        assetInit();
        proxyService.setPasswordWithEmal(email, password, listener);
    }
    /**
     * 检查邮箱注册情况
     * */
    public void checkEmailInfo(String app_id, String email, EmailCheckListener listener){
        assetInit();
        // Forwards to checkAccountInfoWithEmail.
        proxyService.checkAccountInfoWithEmail(app_id, email, listener);
    }


    /**
     * 判断是否绑定了微信
     *
     * @return
     */
    public boolean isWechatBind() {
        assetInit();
        return proxyService.isWechatBind();
    }

    /**
     * 微信登录
     *
     * @param wechatCode 微信code
     * @param listener   回调
     */
    @Deprecated
    public void loginByWeChat(String wechatCode, WechatLoginListener<T> listener) {
        assetInit();
        // Code-based WeChat login; the Bundle overload further down is deprecated as well.
        proxyService.loginByWeChat(wechatCode, listener);
    }

    /**
     * 绑定微信
     *
     * @param appId
     * @param wechatCode 微信code
     * @param listener   回调
     */
    public void bindByWechat(String appId, String wechatCode, WechatBindListener listener) {
        assetInit();
        // The non-deprecated bind path takes an appId plus the WeChat code, unlike the deprecated
        // Bundle overload.
        proxyService.bindByWechat(appId,wechatCode, listener);
    }

    /**
     * 登出
     */
    public void logout() {
        assetInit();
        // Takes no listener, so the outcome is not reported back to the caller.
        proxyService.logout();
    }

    public T getUserModel() {
        assetInit();
        // Typed as T, the same type whose Class getModelClass supplies.
        return proxyService.getUserModel();
    }

    public boolean isPhoneBind() {
        assetInit();
        return proxyService.isPhoneBind();
    }

    public String getPhone() {
        assetInit();
        return proxyService.getPhone();
    }

    /**
     * 拉取用户模型
     *
     * @param listener
     */
    public void fetchUserModel(FetchUserModelListener<T> listener) {
        assetInit();
        // The listener is typed with T, so it receives the subclass's model type.
        proxyService.fetchUserModel(listener);
    }

    /**
     * 更新部份用户信息
     *
     * @param map
     * @param listener 回调
     */
    public void updatePartialUserProfile(Map<String, Object> map, UpdateUserProfileListener listener) {
        assetInit();
        // Example: a map with nick set to A becomes the JSON text {"nick":"A"} and then takes the
        // same service call as the String overload.
        String json = NwGson.get().toJson(map);
        proxyService.updatePartialUserProfile(json, listener);
    }

    /**
     * 更新部份用户信息
     *
     * @param json     用户信息json
     * @param listener 回调
     */
    public void updatePartialUserProfile(String json, UpdateUserProfileListener listener) {
        assetInit();
        // The JSON is passed as given; nothing here checks its shape.
        proxyService.updatePartialUserProfile(json, listener);
    }

    /**
     * 清除用户的状态
     */
    public void clearUserModel() {
        assetInit();
        proxyService.clearUserModel();
    }

    /**
     * 注册用户登录状态监听
     */
    public void registerUserStatusListener(LifecycleListener listener) {
        assetInit();
        // Unregistering takes the listener itself, so callers need to keep the instance they
        // registered.
        proxyService.registerUserStatusListener(listener);
    }

    /**
     * 取消用户登录状态监听
     *
     * @param listener 单一释放
     */
    public void unRegisterUserStatusListener(LifecycleListener listener) {
        assetInit();
        proxyService.unRegisterUserStatusListener(listener);
    }

    /**
     * 保存用户模型到本地
     */
    public void updateUserModelCache(T model, SaveUserModelListener listener) {
        assetInit();
        // The model must be of type T; completion is reported through the SaveUserModelListener.
        proxyService.updateUserModelCache(model, listener);
    }

    @Deprecated
    public boolean isWechatInstall() {
        // This method and the deprecated ones after it still run assetInit and forward like the
        // rest.
        assetInit();
        return proxyService.isWechatInstall();
    }

    @Deprecated
    public void loginByWeChat(Bundle loginBundle, WechatLoginListener<T> listener) {
        assetInit();
        proxyService.loginByWeChat(loginBundle, listener);
    }

    @Deprecated
    public void loginByWeChatClient(WechatLoginClientListener listener) {
        assetInit();
        proxyService.loginByWeChatClient(listener);
    }

    @Deprecated
    public void bindByWechat(Bundle loginBundle, WechatBindListener listener) {
        assetInit();
        proxyService.bindByWechat(loginBundle, listener);
    }

    @Deprecated
    public void bindByWechatClient(WechatBindClientListener listener) {
        assetInit();
        proxyService.bindByWechatClient(listener);
    }

    @Deprecated
    public boolean isQQInstalled(Context context) {
        assetInit();
        // Forwards to isQQInstall, passing the caller's context rather than the one given to init.
        return proxyService.isQQInstall(context);
    }

    @Deprecated
    public void loginByQQClient(Activity context, QQLoginClientListener<T> listener) {
        assetInit();
        // Forwards to loginByQQ with the caller's Activity.
        proxyService.loginByQQ(context, listener);
    }

    /**
     * 第三方账号登录
     * @param thirdpartyLoginListener
     * @param type  用户平台类型
     * @param app_id app_id
     * @param thirdparty_id   第三方ID
     * @param nick 昵称
     * @param birthday
     * @param big_portrait  头像
     */
    public void loginByThirdparty(ThirdpartyLoginListener<T> thirdpartyLoginListener ,String type , String app_id, String thirdparty_id   ,String nick ,String birthday ,String big_portrait){
        assetInit();
        // The listener comes first here, unlike most methods that take it last; the remaining
        // arguments keep their order.
        proxyService.loginByThirdparty(thirdpartyLoginListener ,type, app_id, thirdparty_id  , nick , birthday ,big_portrait);
    }

    /**
     * 极光一键登录 请求后台登录接口
     */
    public void loginByJiguang(ThirdpartyLoginListener<T> listener,String pkg){
        assetInit();
        // pkg is forwarded unchanged as the second argument.
        proxyService.loginByJiguang(listener  , pkg);
    }

    /**
     * 闪验一键登录 请求后台登录接口
     */
    public void loginByShanyan(ThirdpartyLoginListener<T> listener,String appKey,String accessToken){
        assetInit();
        // appKey and accessToken are forwarded in the same order after the listener.
        proxyService.loginByShanyan(listener,appKey,accessToken);
    }


}
