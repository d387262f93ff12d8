/*
 * Implements the user service mostly by delegating to singletons: phone and email flows go to
 * PhoneLoginExec and EmailLoginExec, third-party logins to UserLoginManager, visitor login to
 * VisitorLoginManager, and cached account state to the UserSession store. init must run first,
 * because it sets the model class and the store that most other methods read. Login entry points
 * clear the current session with logout() before handing off. Results come back only through the
 * listener each caller passes.
 */
package app.user.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.UserService;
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

import app.context.AppContextStore;
import app.user.init.SdkInitializer;
import app.user.login.PhoneLoginExec;
import user.login.UserLoginManager;
import user.login.email.EmailLoginExec;
import user.listener.ListenerDispatcher;
import user.listener.UserSession;
import app.sdk.core.user.listener.LifecycleListener;
import app.sdk.core.user.visitor.VisitorLoginManager;

import org.json.JSONObject;

public class UserServiceImpl<T extends NvwaUserModel> implements UserService<T> {
	/**
	 * Session store for the current account, bound to modelClass in init; it is null until then,
	 * so calls such as isLogin or getUid made before init throw NullPointerException.
	 */
	public UserSession<T> userModelStore;
	/**
	 * Model type passed to login and session requests so their responses are built as T; null
	 * before init.
	 */
	public Class<T> modelClass;

	/**
	 * releaseLoginResource acts on this only when it is non-null.
	 */
	public BaseLoginExec loginExec;

	/**
	 * Order matters: the context and SDKs come first, modelClass is stored before the store and
	 * login manager are bound to it, and the store must exist before isLogin reads it.
	 */
	@Override
	public void init(Context context, Class<T> modelClass) {
		AppContextStore.setAppContext(context);
		SdkInitializer.initAll(context);
		this.modelClass = modelClass;
		this.userModelStore = UserSession.getInstance(modelClass);
		UserLoginManager.getInstance().setUserModelClass(this.modelClass);
		AppContextStore.setAppContext(context);
		if (isLogin()) {
			AtomManager.Editor atomEditor = AtomManager.getInstance().edit();
			// The uid is sent as its decimal string, so 1024L becomes "1024".
			atomEditor.setUidAndSid(String.valueOf(getUid()), getSession());
			atomEditor.apply();
			// A session restored from an earlier run is revalidated in the background; both
			// listener methods are empty, so the result of the check is not reported to any
			// caller.
			checkSession(new SessionCheckListener() {
				@Override
				public void onNewData(SessionCheckRespondModel respondModel) {
				}

				@Override
				public void onError(NvwaError error) {
				}
			});
		}
	}

	@Override
	public void initThirdPlatformSdk(Context context, Class<T> modelClass) {

	}

	@Override
	public void registerUserStatusListener(LifecycleListener listener) {
		// Adds to the process-wide ListenerDispatcher; pair each call with
		// unRegisterUserStatusListener to remove the listener again.
		ListenerDispatcher.getInstance().addListener(listener);
	}

	@Override
	public void unRegisterUserStatusListener(LifecycleListener listener) {
		ListenerDispatcher.getInstance().removeListener(listener);
	}

	@Override
	public void loginByJiguang(ThirdpartyLoginListener<T> listener, String token) {
		// Clearing the stored session first means that while this login is pending or if it fails,
		// the user is logged out rather than left on the previous account.
		logout();
		UserLoginManager.getInstance().loginByJiguang(listener, token);
	}

	@Override
	public void loginByShanyan(ThirdpartyLoginListener<T> listener, String op, String token) {
		logout();
		UserLoginManager.getInstance().loginByShanyan(listener, op, token);
	}

	@Override
	public void loginByThirdparty(ThirdpartyLoginListener<T> listener, String token, String op, String openId, String nickName, String iconUrl, String unionId) {
		logout();
		UserLoginManager.getInstance().loginByThirdparty(listener, token, op, openId, nickName, iconUrl, unionId);
	}

	@Override
	public void visitorLogin(int op, VisitorLoginListener listener) {
		// Unlike the other login paths, no logout() runs first; any existing session is left for
		// VisitorLoginManager to handle.
		VisitorLoginManager.getInstance().visitorLogin(op, modelClass, listener);
	}

	@Override
	public void loginByWeChat(Bundle req, WechatLoginListener<T> listener) {


	}

	@Override
	public void loginByWeChat(String code, WechatLoginListener<T> listener) {

	}

	@Override
	public void loginByWeChatClient(WechatLoginClientListener listener) {

	}

	@Override
	public void bindByWechat(Bundle req, WechatBindListener listener) {

	}

	@Override
	public void bindByWechat(String nickname, String openid, WechatBindListener listener) {

	}

	@Override
	public void bindByWechatClient(WechatBindClientListener listener) {

	}

	@Override
	public boolean isWechatInstall() {
		return false;
	}

	@Override
	public void loginByQQ(Activity activity, QQLoginClientListener listener) {

	}

	@Override
	public boolean isQQInstall(Context context) {
		return false;
	}

	@Override
	public void handleQQActivityResult(JSONObject jsonObject) {

	}

	@Override
	public void loginByPasswordWithPhone(String account, String smsCode, String pbkadst, String vercode, PhoneLoginListener<T> listener) {
		logout();
		PhoneLoginExec.getInstance().loginWithPhoneCode(account, smsCode, pbkadst, vercode, modelClass, listener);
	}

	@Override
	public void setPasswordWithPhone(String account, String oldPassword, String newPassword, PhonePwdListener listener) {
		PhoneLoginExec.getInstance().setPasswordWithPhone(account, oldPassword, newPassword, listener);
	}

	@Override
	public void phoneBind(String account, String password, String smsCode, PhoneBindListener listener) {
		// The uid is read from the store at call time, so the bind is tied to whichever account is
		// cached when this is called.
		PhoneLoginExec.getInstance().phoneBind(account, password, smsCode, userModelStore.getUid(), modelClass, listener);
	}

	@Override
	public void getPhoneBindCode(String account, String smsCode, final PhoneBindCodeListener listener) {
		PhoneLoginExec.getInstance().requestPhoneBindCode(account, smsCode, listener);
	}

	@Override
	public void phoneReBindOldCheck(String account, String password, String smsCode, OldPhoneRebindListener listener) {
		// Rebinding is a two-step flow: this old-phone check and phoneReBindNewCheck each pass the
		// current uid from the store.
		PhoneLoginExec.getInstance().checkOldPhoneRebind(account, password, smsCode, userModelStore.getUid(), listener);
	}

	@Override
	public void phoneReBindNewCheck(String account, String smsCode, String password, NewPhoneRebindListener listener) {
		PhoneLoginExec.getInstance().checkNewPhoneRebind(account, smsCode, password, userModelStore.getUid(), modelClass, listener);
	}

	@Override
	public void getOldPhoneReBindCode(String account, String password, OldPhoneRebindCodeListener listener) {
		PhoneLoginExec.getInstance().requestOldPhoneRebindCode(account, password, userModelStore.getUid(), listener);
	}

	@Override
	public void getNewPhoneReBindCode(String account, String password, int codeType, String smsCode, NewPhoneRebindCodeListener listener) {
		PhoneLoginExec.getInstance().requestNewPhoneRebindCode(account, password, userModelStore.getUid(), codeType, smsCode, listener);
	}
	

	@Override
	@Deprecated
	public void bindInfoCheck(Callback<PhoneBindInfoModel, String> callback) {
		// Only registers the callback with PhoneLoginExec; no request is started here.
		PhoneLoginExec.getInstance().registerCallback(callback);
	}

	@Override
	public void verifierPhoneCodeWithPhone(String account, String smsCode, String pbkadst, PhoneVerifierListener listener) {
		PhoneLoginExec.getInstance().verifyPhoneCode(account, smsCode, pbkadst, listener);
	}

	@Override
	public void getEmailLoginCode(String email, EmailLoginCodeListener listener) {
		EmailLoginExec.getInstance().sendEmailLoginCode(email, listener);
	}

	@Override
	public void loginByPasswordWithEmail(String account, String ePwd, String smsCode, EmailLoginListener<T> listener) {
		logout();
		EmailLoginExec.getInstance().loginWithPassword(account, ePwd, smsCode, modelClass, listener);
	}

	@Override
	public void getVerifyCodeWithEmail(String email, EmailLoginCodeListener listener) {
		EmailLoginExec.getInstance().sendEmailVerifyCode(email, listener);
	}

	@Override
	public void getPhoneLoginCode(String account, String pwd, PhoneLoginCodeListener listener) {
		PhoneLoginExec.getInstance().requestPhoneLoginCode(account, pwd, listener);
	}

	@Override
	public void verifierEmailCodeWithEmal(String email, String smsCode, EmailVerifierListener listener) {
		EmailLoginExec.getInstance().verifyEmailCode(email, smsCode, listener);

	}

	@Override
	public void loginWithEmailCode(String email, String smsCode, EmailLoginListener<T> listener) {
		logout();
		EmailLoginExec.getInstance().loginWithEmailCode(email, smsCode, modelClass, listener);
	}

	@Override
	public void setPasswordWithEmal(String email, String pwd, EmailPwdListener listener) {
		EmailLoginExec.getInstance().setPasswordWithEmail(email, pwd, listener);
	}

	@Override
	public void checkAccountInfoWithEmail(String email, String pbkadst, EmailCheckListener listener) {
		EmailLoginExec.getInstance().checkEmailInfo(email, pbkadst, listener);
	}

	@Override
	public void getVerifyCodeWithPhone(String account, String smsCode, PhoneLoginCodeListener listener) {
		PhoneLoginExec.getInstance().requestVerifyCodeWithPhone(account, smsCode, listener);
	}

	@Override
	public void checkAccountInfoWithPhone(String account, String pwd, String smsCode, PhoneCheckListener listener) {
		PhoneLoginExec.getInstance().checkPhoneInfo(account, pwd, smsCode, listener);
	}

	@Override
	public void loginByPhone(String account, String smsCode, String pbkadst, PhoneLoginListener listener) {
		// The listener is a raw PhoneLoginListener here, unlike loginByPasswordWithPhone, so its
		// model type is not checked at compile time.
		logout();
		PhoneLoginExec.getInstance().loginByPhoneCode(account, smsCode, pbkadst, modelClass, listener);
	}

	@Override
	public void logoff(LogoffListener listener) {
		// Account deletion goes through PhoneLoginExec with the model class, and unlike the login
		// paths it does not call logout() first.
		PhoneLoginExec.getInstance().logoff(modelClass, listener);
	}

	@Override
	public void checkSession(SessionCheckListener callback) {
		IKLog.i(UserSDK.TAG, "[方法名称]:checkSession");
		// modelClass is passed along, so this works as intended only after init has set it.
		PhoneLoginExec.getInstance().checkSession(modelClass, callback);
	}

	@Override
	public void fetchUserModel(FetchUserModelListener listener) {
		// Without a logged-in account no fetch is made: listener.onError runs synchronously with
		// code -10034, and the method returns before the store is asked to fetch.
		if (!isLogin()) {
			NvwaError error = new NvwaError(-10034, "用户未登录");
			listener.onError(error);
			return;
		}
		// The fetch is keyed by the cached uid, and its outcome is delivered to the listener.
		userModelStore.fetchLoginResult(getUid(), listener);
	}

	@Override
	public String getPhone() {
		return userModelStore.getPhone();
	}

	@Override
	public void updatePartialUserProfile(String data, UpdateUserProfileListener listener) {
		userModelStore.updatePartialProfile(data, listener);

	}

	@Override
	public T getUserModel() {
		return userModelStore.getLoginResult();
	}

	@Override
	public boolean isLogin() {
		return userModelStore.isLogin();
	}

	@Override
	public String getSession() {
		IKLog.i(UserSDK.TAG, "[方法名称]:getUid");
		String sessionId = userModelStore.getLoginSessionId();
		// Only whether the session id is null or empty is logged, never its value, whereas getUid
		// logs the uid in full.
		IKLog.i(UserSDK.TAG, "[sessionId]:" + (sessionId == null || sessionId.isEmpty() ? "empty" : "present"));
		return sessionId;
	}

	@Override
	public long getUid() {
		IKLog.i(UserSDK.TAG, "[方法名称]:getUid");
		long uid = userModelStore.getUid();
		IKLog.i(UserSDK.TAG, "[uid]:" + uid);
		return uid;
	}

	@Override
	public boolean isPhoneBind() {
		return userModelStore.isPhoneBind();
	}

	@Override
	public boolean isWechatBind() {
		return userModelStore.isWechatBind();//是否绑定微信
	}

	@Override
	public void updateUserModelCache(T userModel, SaveUserModelListener callback) {
		// Replaces the cached model through the store; the callback receives the outcome of the
		// save.
		userModelStore.updateUserModelCache(userModel, callback);
	}

	@Override
	@Deprecated
	public void saveFlutterUserModel(String userModel, SaveUserModelListener callback) {
		userModelStore.saveFlutterUserModel(userModel, callback);
	}

	@Override
	@Deprecated
	public void updateFlutterUserProfile(String userModel, UpdateUserProfileListener callback) {
		userModelStore.updateFlutterUserProfile(userModel, callback);
	}

	@Override
	public void logout() {
		// Shared by the login entry points above; it clears state only through the UserSession
		// store.
		userModelStore.logout();
	}

	@Override
	public void clearUserModel() {
		// Clears the cached user data through a different store method from logout; what each one
		// removes is decided by UserSession.
		userModelStore.clearUserData();
	}

	@Override
	public void releaseLoginResource() {
		// Does nothing while loginExec is null, so it can be called before any login has happened.
		if (loginExec != null) {
			loginExec.release();
		}
	}

}
