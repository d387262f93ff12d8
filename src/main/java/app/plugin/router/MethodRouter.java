/*
 * Maps Flutter method names to handler objects and dispatches each call to the handler registered
 * for its name. attach stores the application context and channel and fills the table once. route
 * then looks up call.method and falls back to an UnknownMethodHandler for names not in the table.
 * Handlers are built once and reused, so any state a handler keeps is shared by every call with
 * that name.
 */
package app.plugin.router;

import android.content.Context;

import androidx.collection.ArrayMap;

import app.plugin.handler.CheckPhoneHandler;
import app.plugin.handler.DeleteAccountHandler;
import app.plugin.handler.FetchUserModelHandler;
import app.plugin.handler.GetBindPhoneHandler;
import app.plugin.handler.InitHandler;
import app.plugin.handler.IsLoggedInHandler;
import app.plugin.handler.IsPhoneBindHandler;
import app.plugin.handler.LogoutHandler;
import app.plugin.handler.MethodHandler;
import app.plugin.handler.NewPhoneRebindCodeHandler;
import app.plugin.handler.NewPhoneRebindHandler;
import app.plugin.handler.OldPhoneRebindCodeHandler;
import app.plugin.handler.OldPhoneRebindHandler;
import app.plugin.handler.PasswordLoginHandler;
import app.plugin.handler.PhoneBindCodeHandler;
import app.plugin.handler.PhoneBindHandler;
import app.plugin.handler.PhoneLoginCodeHandler;
import app.plugin.handler.PhoneLoginHandler;
import app.plugin.handler.QQInstalledHandler;
import app.plugin.handler.QQLoginHandler;
import app.plugin.handler.SaveUserModelHandler;
import app.plugin.handler.SessionCheckHandler;
import app.plugin.handler.SessionHandler;
import app.plugin.handler.SetPasswordHandler;
import app.plugin.handler.UidHandler;
import app.plugin.handler.UnknownMethodHandler;
import app.plugin.handler.UpdatePartialProfileHandler;
import app.plugin.handler.UpdateProfileHandler;
import app.plugin.handler.UpdateUserModelCacheHandler;
import app.plugin.handler.UserModelHandler;
import app.plugin.handler.VerifyCodeHandler;
import app.plugin.handler.VerifyPhoneCodeHandler;
import app.plugin.handler.VisitorLoginHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class MethodRouter {

    /**
     * Application context taken from the binding in attach; it is null until then. InitHandler and
     * QQInstalledHandler receive whatever value it holds when registerHandlers runs.
     */
    public Context context;
    public MethodChannel channel;

    /**
     * Maps each method name to its handler; putting the same name twice keeps only the later
     * handler.
     */
    public Map<String, MethodHandler> handlers = new ArrayMap<>();

    public void attach(FlutterPlugin.FlutterPluginBinding binding, MethodChannel methodChannel) {
        // A non-null channel means attach already ran, so a second attach keeps the first context
        // and channel and does not rebuild the handlers.
        if (channel != null) {
            return;
        }
        this.context = binding.getApplicationContext();
        this.channel = methodChannel;
        // Registration comes last because it reads context and channel, which must already be set
        // or the handlers built with them would get null.
        this.registerHandlers();
    }

    public void route(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        MethodHandler handler = handlers.get(method);
        // Unregistered names get a new UnknownMethodHandler on each call instead of a map entry.
        if (handler == null) {
            handler = new UnknownMethodHandler();
        }
        // The handler replies through result itself; for SDK-backed handlers that reply comes from
        // a listener, possibly after route has returned.
        handler.handle(call, result);
    }

    /**
     * Fills the table with one handler per method name, grouped by feature. The keys must exactly
     * match the names the Dart side invokes, since route does a plain string lookup. Calling it
     * again replaces every entry with new handler instances.
     */
    public final void registerHandlers() {
        // 初始化
        handlers.put("init", new InitHandler(context, channel));
        // 登录状态
        handlers.put("isLoggedIn", new IsLoggedInHandler());
        handlers.put("logout", new LogoutHandler());
        handlers.put("checkSession", new SessionCheckHandler());
        // 手机登录
        handlers.put("getMobilePhoneLoginCode", new PhoneLoginCodeHandler());
        handlers.put("loginWithMobilePhone", new PhoneLoginHandler());
        // qq登录
        handlers.put("isQQAppInstalled", new QQInstalledHandler(context));
        handlers.put("loginWithQQ", new QQLoginHandler());
        // 删除账号
        handlers.put("deleteAccount", new DeleteAccountHandler());
        // 绑定手机号
        handlers.put("getPhoneBindCode", new PhoneBindCodeHandler());
        handlers.put("isPhoneBind", new IsPhoneBindHandler());
        handlers.put("phoneBind", new PhoneBindHandler());
        handlers.put("getBindPhone", new GetBindPhoneHandler());
        // 重新绑定手机号
        handlers.put("getRebindCodeWithOriginalPhone", new OldPhoneRebindCodeHandler());
        handlers.put("rebindCheckWithOriginalPhone", new OldPhoneRebindHandler());
        handlers.put("getRebindCodeWithNewPhone", new NewPhoneRebindCodeHandler());
        handlers.put("rebindCheckWithNewPhone", new NewPhoneRebindHandler());
        // 游客登录
        handlers.put("visitorLogin", new VisitorLoginHandler());
        // 用户信息
        handlers.put("getUid", new UidHandler());
        handlers.put("getSession", new SessionHandler());
        handlers.put("getUserModel", new UserModelHandler());
        handlers.put("fetchUserModel", new FetchUserModelHandler());
        handlers.put("updateUserProfile", new UpdateProfileHandler());
        handlers.put("saveUserModel", new SaveUserModelHandler());
        handlers.put("updatePartialUserProfile", new UpdatePartialProfileHandler());
        handlers.put("updateUserModelCache", new UpdateUserModelCacheHandler());
        // 密码登录
        handlers.put("checkAccountInfoWithPhone", new CheckPhoneHandler());
        handlers.put("loginByPasswordWithPhone", new PasswordLoginHandler());
        handlers.put("getVerifyCodeWithPhone", new VerifyCodeHandler());
        handlers.put("checkVerifyCodeWithPhone", new VerifyPhoneCodeHandler());
        handlers.put("setPasswordWithPhone", new SetPasswordHandler());

    }
}
