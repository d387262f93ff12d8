/*
 * Carries user info between Flutter and the IM SDK. updateUserInfo parses the call into a user
 * entity and passes it to the SDK. A registered update listener turns changed users into maps and
 * sends them to Flutter as onUserInfoUpdate. userUpdateListener holds the single active
 * registration: registering again replaces it, and unregistering clears it.
 */
package app.im.channel;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.OnUserUpdateListenerListener;
import com.obronix.common.newimcomponent.api.model.NWDefaultUserInfoEntity;

import app.FlutterEventSender;
import app.flutter.request.UserInfoParser;
import app.util.UserJsonHelper;
import app.util.UserModelConverter;

import im.flutter.response.ResponseMaps;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class UserInfoChannelHandler {

    public FlutterEventSender channel;
    public OnUserUpdateListenerListener<NWDefaultUserInfoEntity> userUpdateListener;

    public UserInfoChannelHandler(FlutterEventSender channel) {
        this.channel = channel;
    }

    public void registerHandlers() {
        channel.registerHandler("updateUserInfo", this::updateUserInfo);
        channel.registerHandler("registerUserInfoUpdatedListener", this::registerUserInfoUpdatedListener);
        channel.registerHandler("unRegisterUserInfoUpdatedListener", this::unRegisterUserInfoUpdatedListener);
    }

    public final void unRegisterUserInfoUpdatedListener(MethodCall methodCall, MethodChannel.Result result) {
        // The null check makes repeated unregistering harmless; a second call only clears the
        // field and replies.
        if (userUpdateListener != null) {
            NwFlutterImSdk.getInstance().unRegisterUserUpdateListener(userUpdateListener);
        }
        userUpdateListener = null;
        result.success(ResponseMaps.successResponse());
    }

    public final void updateUserInfo(MethodCall methodCall, MethodChannel.Result result) {
        NWDefaultUserInfoEntity info = UserInfoParser.parse(methodCall);
        NwFlutterImSdk.getInstance().updateUserModel(info);

        // Success is replied once updateUserModel returns, with nothing read back from the SDK.
        result.success(ResponseMaps.successResponse());
    }

    public final void registerUserInfoUpdatedListener(MethodCall methodCall, MethodChannel.Result result) {
        // Any earlier listener is removed first, so only one registration forwards updates at a
        // time.
        if (userUpdateListener != null) {
            NwFlutterImSdk.getInstance().unRegisterUserUpdateListener(userUpdateListener);
        }
        userUpdateListener = new OnUserUpdateListenerListener<NWDefaultUserInfoEntity>() {
            @Override
            public void onUserUpdate(List<NWDefaultUserInfoEntity> list) {
                Map<String, Object> paramsMap = new HashMap<>();
                // Users are turned into maps first, then the whole {"user_list": [...]} map goes
                // through toMapAsync before it is sent.
                paramsMap.put("user_list", UserModelConverter.toMapList(list));

                UserJsonHelper.getInstance().toMapAsync(paramsMap, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        // channel is checked when the async conversion finishes, since that
                        // happens after onUserUpdate has returned.
                        if (channel != null) {
                            channel.invokeMethod("onUserInfoUpdate", ResponseMaps.successResponseWithData(map));
                        }
                    }
                });
            }
        };
        NwFlutterImSdk.getInstance().registerUserUpdateListener(NWDefaultUserInfoEntity.class, userUpdateListener);
        result.success(ResponseMaps.successResponse());
    }
}
