/*
 * Checks the current session through the user SDK without reading any argument from the call. The
 * SDK's response model is wrapped as is in a success response, and an SDK error yields an error
 * response with its code and message. Either way the reply goes through result.success, so
 * failures never reach Dart as platform exceptions.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SessionCheckHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        FlutterUserSDK.getInstance().checkSession(new SessionCheckListener() {

            @Override
            public void onNewData(SessionCheckRespondModel data) {
                Map<String, Object> res = FlutterResponse.success(data);
                result.success(res);
            }

            @Override
            public void onError(NvwaError error) {
                Map<String, Object> res = FlutterResponse.error(error.errorCode, error.errorMessage);
                result.success(res);
            }
        });
    }
}
