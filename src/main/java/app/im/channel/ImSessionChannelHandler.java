/*
 * Handles session-level Flutter calls for the IM SDK: initialisation with the application context,
 * login and logout, registering content types, and one long-connection listener that forwards
 * selected push messages to Flutter on the main thread. registerHandlers must be called first,
 * since it stores the context that init hands to the SDK. imListener holds at most one SDK
 * listener, replaced on each registration and cleared on unregistration.
 */
package app.im.channel;

import android.content.Context;
import android.os.Build;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;

import app.FlutterEventSender;
import app.LongConnectionTypes;
import app.flutter.request.UserInfoParser;
import app.util.MainThreadUtils;

import im.flutter.response.ResponseMaps;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImSessionChannelHandler {

    public FlutterEventSender channel;
    /**
     * The single active long-connection listener, kept so it can be unregistered later; null when
     * none is registered.
     */
    public ImLongConnectionListener imListener;

    /**
     * Set in registerHandlers; until then it is null, so init must not be reached before
     * registration.
     */
    public Context context;

    public ImSessionChannelHandler(FlutterEventSender channel) {
        this.channel = channel;
    }

    public void registerHandlers(Context applicationContext) {
        this.context = applicationContext;

        channel.registerHandler("init", this::init);
        channel.registerHandler("login", this::login);
        channel.registerHandler("logout", this::logout);
        channel.registerHandler("registerContentType", this::registerContentTypes);
        channel.registerHandler("registerLongConnectionListener", this::registerLongConnectionListener);
        channel.registerHandler("unRegisterImLongConnectionListener", this::unRegisterLongConnectionListener);
        channel.registerHandler("getPlatformVersion", this::getPlatformVersion);
    }

    public final void init(MethodCall methodCall, MethodChannel.Result result) {
        // SDK init runs with the context saved at registration before any content type is
        // registered.
        NwFlutterImSdk.getInstance().init(context);
        // content types handled on the Flutter side by default
        NwFlutterImSdk.getInstance().registerFlutterContentType(1);
        NwFlutterImSdk.getInstance().registerFlutterContentType(2);
        NwFlutterImSdk.getInstance().registerFlutterContentType(3);
        NwFlutterImSdk.getInstance().registerFlutterContentType(30);
        NwFlutterImSdk.getInstance().registerFlutterContentType(31);
        NwFlutterImSdk.getInstance().registerFlutterContentType(32);
        NwFlutterImSdk.getInstance().registerFlutterContentType(33);
        NwFlutterImSdk.getInstance().registerFlutterContentType(34);
        NwFlutterImSdk.getInstance().registerFlutterContentType(35);
        result.success(ResponseMaps.successResponse());
    }

    public final void login(MethodCall methodCall, MethodChannel.Result result) {
        NWDefaultUserInfoEntity info = UserInfoParser.parse(methodCall);
        NwFlutterImSdk.getInstance().login(info);
        // Success is replied as soon as the user info is handed to the SDK; the reply does not
        // wait for any login outcome.
        result.success(ResponseMaps.successResponse());
    }

    public final void logout(MethodCall methodCall, MethodChannel.Result result) {
        NwFlutterImSdk.getInstance().logout();
        result.success(ResponseMaps.successResponse());
    }

    public final void registerContentTypes(MethodCall methodCall, MethodChannel.Result result) {
        List<Integer> contentTypes = methodCall.argument("content_type");
        // A missing or empty content_type list is rejected with code -1, and nothing is registered
        // in that case.
        if (contentTypes == null || contentTypes.size() == 0) {
            result.success(ResponseMaps.errorResponse(-1, "contentTypes null"));
            return;
        }
        for (Integer t : contentTypes) {
            NwFlutterImSdk.getInstance().registerFlutterContentType(t);
        }
        result.success(ResponseMaps.successResponse());
    }

    public final void registerLongConnectionListener(MethodCall methodCall, MethodChannel.Result result) {
        // The previous listener is removed first so that repeated registration never leaves two
        // SDK listeners forwarding the same messages.
        if (imListener != null) {
            NwFlutterImSdk.getInstance().unRegisterImLongConnectionListener(imListener);
        }
        imListener = new ImLongConnectionListener() {
            @Override
            public void onNewMsg(final String type, final JSONObject message) {
                // only message types listed for forwarding reach Flutter
                boolean needBuffer = false;
                // Exact, case-sensitive equals against each entry; the loop stops at the first
                // match.
                for (int i = 0; i < LongConnectionTypes.FORWARDED_TYPES.length; i++) {
                    if (type.equals(LongConnectionTypes.FORWARDED_TYPES[i])) {
                        needBuffer = true;
                        break;
                    }
                }
                if (!needBuffer) {
                    return;
                }
                // Flutter channel calls must run on the platform main thread, and SDK callbacks
                // may come from other threads, so the send is posted there.
                MainThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("tp", type);
                        // A null payload becomes an empty string, so Flutter always gets a string,
                        // e.g. {"tp": type, "message": "{...}"} inside the success wrapper.
                        paramsMap.put("message", message == null ? "" : message.toString());
                        // channel is checked again at send time because the posted task runs after
                        // onNewMsg has returned.
                        if (channel != null) {
                            channel.invokeMethod("onLongConnectionListener", ResponseMaps.successResponseWithData(paramsMap));
                        }
                    }
                });
            }
        };
        NwFlutterImSdk.getInstance().registerLongConnectionListener(imListener);
        result.success(ResponseMaps.successResponse());
    }

    public final void unRegisterLongConnectionListener(MethodCall methodCall, MethodChannel.Result result) {
        // Clearing the field lets the next registration skip its unregister step.
        NwFlutterImSdk.getInstance().unRegisterImLongConnectionListener(imListener);
        imListener = null;
        result.success(ResponseMaps.successResponse());
    }

    public final void getPlatformVersion(MethodCall methodCall, MethodChannel.Result result) {
        // Replies with a bare string rather than a response map like the other handlers.
        result.success("Android " + Build.VERSION.RELEASE);
    }
}
