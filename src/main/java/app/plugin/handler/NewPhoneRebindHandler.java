/*
 * Answers one Flutter method call by passing the new phone's area code, number and received code
 * to the user SDK's rebind check. It then replies on the channel with a success or error response,
 * built from whichever listener method the SDK calls.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindListener;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 重新绑定: checks the code of the new phone, area_code and new_phone, which then replaces the bound one.
 */
public class NewPhoneRebindHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String area_code = call.argument("area_code");
        String phone = call.argument("new_phone");
        String code = call.argument("code");
        // The keys area_code, new_phone and code come from the call's arguments and are null when
        // absent. The reply is sent only from the listener, so the channel result stays open until
        // the SDK calls back.
        FlutterUserSDK.getInstance().phoneReBindNewCheck(area_code, phone, code, new NewPhoneRebindListener() {
            @Override
            public void onError(NvwaError error) {
                // An SDK failure still goes out through result.success; the Dart side tells the
                // outcomes apart by the code inside the FlutterResponse.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
