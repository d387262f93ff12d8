/*
 * Logs in as a visitor through the user SDK and replies with the returned model's raw JSON,
 * originUserModel, parsed by Gson into a HashMap so that Dart gets a plain map. SDK errors become
 * an error response with code and message.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class VisitorLoginHandler implements MethodHandler{

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Integer type = call.argument("type");
        // The type argument is optional; when Dart sends none, login type 1 is used.
        if (type == null) {
            type = 1;
        }
        FlutterUserSDK.getInstance().visitorLogin(type, new VisitorLoginListener<NwFlutterUserModel>() {
            @Override
            public void onNewData(NwFlutterUserModel o) {
                HashMap map = NwGson.get().fromJson(o.originUserModel.toString(), HashMap.class);
                result.success(FlutterResponse.success(map));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
