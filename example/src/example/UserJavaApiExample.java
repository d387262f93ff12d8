package example;

import app.sdk.core.user.listener.LifecycleListener;
import app.user.flutter.FlutterUserSDK;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.api.login.EmailLoginListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;

/**
 * The user SDK's Java API that the Flutter channel doesn't reach, one short call each, as host code calls it after
 * the user plugin's init (UserJavaApiExampleTest runs them against the stand-in server).
 */
public final class UserJavaApiExample {
    private static final FlutterUserSDK SDK = FlutterUserSDK.getInstance();

    private UserJavaApiExample() {
    }

    /** Email login: the code request, then the login with the code received. */
    public static void emailLogin(String email, String code, EmailLoginListener<NwFlutterUserModel> listener) {
        SDK.getEmailLoginCode(email, new EmailLoginCodeListener() {
            @Override
            public void onSuccess() {
                SDK.loginByCodeWithEmail(email, code, listener);
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(error);
            }
        });
    }

    /** Third-party login with the platform's open id. */
    public static void thirdPartyLogin(String platform, String openId, ThirdpartyLoginListener<NwFlutterUserModel> listener) {
        SDK.loginByThirdparty(listener, platform, "example-app", openId, null, null, null);
    }

    /** Jiguang one-click login with the token its client SDK gave. */
    public static void jiguangLogin(String loginToken, ThirdpartyLoginListener<NwFlutterUserModel> listener) {
        SDK.loginByJiguang(listener, loginToken);
    }

    /** Shanyan one-click login with its app id and the token its client SDK gave. */
    public static void shanyanLogin(String appId, String accessToken, ThirdpartyLoginListener<NwFlutterUserModel> listener) {
        SDK.loginByShanyan(listener, appId, accessToken);
    }

    /** User-status events: login start and end, logout, session no longer valid. */
    public static void listenToUserStatus(LifecycleListener listener) {
        SDK.registerUserStatusListener(listener);
    }
}
