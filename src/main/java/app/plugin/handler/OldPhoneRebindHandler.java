/*
 * Checks the original phone during a phone rebind. It reads area_code, original_phone and code
 * from the call and sends them to the user SDK; these keys are snake_case, unlike the camelCase
 * keys of the password handlers. The SDK's response model is placed in a success response as is,
 * and an SDK error is turned into an error response.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 重新绑定 旧手机号校验
 */
public class OldPhoneRebindHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String phone = call.argument("original_phone");
        String code = call.argument("code");
        FlutterUserSDK.getInstance().phoneReBindOldCheck(areaCode, phone, code, new OldPhoneRebindListener() {
            @Override
            public void onNewData(OldPhoneRebindRespondModel oldPhoneRebindRespondModel) {
                result.success(FlutterResponse.success(oldPhoneRebindRespondModel));
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
