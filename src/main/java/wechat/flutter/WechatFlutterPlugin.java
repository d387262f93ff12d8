/*
 * Bridges the WeChat features to Dart over the nvwa_user_wx method channel. onMethodCall routes
 * each method name to a handler that calls WechatSdkHelper or WechatManager and answers the
 * pending Result. Login, bind and code fetching answer asynchronously from their callbacks. Dart
 * must call registerWechat before the WeChat flows, and registerWXResp to start receiving
 * non-login WeChat responses, which the listener pushes back to Dart through invokeMethod on the
 * same channel.
 */
package wechat.flutter;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.flutter.NwFlutterUserModel;

import app.login.callback.AuthCallback;
import app.login.callback.ModelListener;
import app.login.callback.TokenCallback;
import app.login.callback.UserModelCallback;
import app.login.model.BaseLoginInfo;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import wechat.core.WechatManager;
import wechat.core.WechatSdkHelper;

import java.util.HashMap;
import java.util.Map;

public class WechatFlutterPlugin implements FlutterPlugin, MethodCallHandler {
    /**
     * Set on attach and cleared on detach; the response listener reads it at the moment each
     * response arrives.
     */
    public MethodChannel channel;
    /**
     * Application context, used when registering with WeChat.
     */
    public Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "nvwa_user_wx");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the channel is released here; nothing in this method removes the listener added by
        // registerWXResp.
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (call.method) {
            case "registerWechat":
                registerWechat(call, result);
                break;
            case "isWechatAppInstalled":
                isWechatAppInstalled(result);
                break;
            case "isWechatBind":
                isWechatBind(result);
                break;
            case "loginWithWechat":
                loginWithWechat(call, result);
                break;
            case "wechatBind":
                wechatBind(result);
                break;
            case "fetchWechatCode":
                fetchWechatCode(result);
                break;
            case "registerWXResp":
                registerWXResp();
                // Answers at once; responses arrive later as separate calls from the listener.
                result.success(true);
                break;
            default:
                // Unknown method names get the standard not-implemented reply.
                result.notImplemented();
                break;
        }
    }

    /**
     * Created once per plugin instance, so repeated registerWXResp calls hand ResponseDispatcher
     * the same object, which it ignores as a duplicate.
     */
    public ModelListener responseListener;

    public final void registerWXResp() {
        if (responseListener == null) {
            responseListener = new ModelListener() {
                @Override
                public void onResponse(BaseLoginInfo response) {
                    Map<String, Object> map = RespMapper.toMap(response);
                    // WeChat BaseResp type
                    int type = response.expireTime;
                    // expireTime carries the type set by RespConverter. For example, a type of 5
                    // becomes an onPayResponse call carrying the RespMapper map, and a type with
                    // no branch below sends nothing to Dart.
                    if (type == 5) {
                        getChannel(WechatFlutterPlugin.this).invokeMethod("onPayResponse", map);
                    } else if (type == 37) {
                        getChannel(WechatFlutterPlugin.this).invokeMethod("onWXOpenCustomerServiceChatResponse", map);
                    } else if (type == 25) {
                        getChannel(WechatFlutterPlugin.this).invokeMethod("onWXOpenBusinessWebviewResponse", map);
                    } else if (type == 19) {
                        getChannel(WechatFlutterPlugin.this).invokeMethod("onLaunchMiniProgramResponse", map);
                    } else if (type == 2) {
                        getChannel(WechatFlutterPlugin.this).invokeMethod("onShareResponse", map);
                    } else if (type == 18) {
                        getChannel(WechatFlutterPlugin.this).invokeMethod("onSubscribeMsgResp", map);
                    }
                }
            };
        }
        WechatSdkHelper.getInstance().addResponseListener(responseListener);
    }

    public final void registerWechat(MethodCall call, Result result) {
        // A missing appId argument comes through as null.
        String appId = call.argument("appId");
        WechatSdkHelper.getInstance().registerApp(context, appId);
        result.success(true);
    }

    public final void isWechatAppInstalled(Result result) {
        // Returns a bare boolean, not a FlutterResponse wrapper.
        result.success(WechatSdkHelper.getInstance().isWechatAppInstalled());
    }

    public final void fetchWechatCode(Result result) {
        WechatSdkHelper.getInstance().fetchWechatCode(new TokenCallback() {
            @Override
            public void onFailed(int code, String message) {
                // Failures are sent as a successful reply holding a FlutterResponse error, so Dart
                // sees codes such as -10011 as data rather than as a platform exception.
                result.success(FlutterResponse.error(code, message));
            }

            @Override
            public void onSuccess(String code) {
                Map<String, Object> map = new HashMap<>();
                // The authorization code goes under the key code.
                map.put("code", code);
                result.success(FlutterResponse.success(map));
            }
        });
    }

    public final void loginWithWechat(MethodCall call, Result result) {
        String openId = call.argument("openId");
        // The openId argument goes in the second position, where WechatAuthManager passes it on as
        // the SendAuth request's openId.
        String scope = call.argument("scope");
        WechatManager.getInstance().loginWithWechat(scope, openId, new UserModelCallback<NwFlutterUserModel>() {
            @Override
            public void onFailed(int code, String message) {
                result.success(FlutterResponse.error(code, message));
            }

            @Override
            public void onSuccess(NwFlutterUserModel model) {
                // The user model's originUserModel is parsed from JSON into a map for Dart.
                HashMap<String, Object> map = NwGson.get().fromJson(model.originUserModel, HashMap.class);
                result.success(FlutterResponse.success(map));
            }
        });
    }

    public final void wechatBind(Result result) {
        WechatManager.getInstance().wechatBind(new AuthCallback() {
            @Override
            public void onFailed(int code, String message) {
                result.success(FlutterResponse.error(code, message));
            }

            @Override
            public void onSuccess() {
                // A bind success carries no payload.
                result.success(FlutterResponse.success());
            }
        });
    }

    public final void isWechatBind(Result result) {
        result.success(WechatManager.getInstance().isWechatBind());
    }

    /**
     * Static accessor the listener uses to reach the given plugin's current channel.
     */
    public static MethodChannel getChannel(WechatFlutterPlugin plugin) {
        return plugin.channel;
    }
}
