/*
 * Fetches the user model through the user SDK and replies with its raw JSON text, originUserModel,
 * parsed by Gson into a HashMap, so the Dart side receives a plain map rather than the model
 * object. SDK errors are answered with an error response holding the error code and message, still
 * sent as a success reply.
 */
package app.plugin.handler;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.flutter.NwFlutterUserModel;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * 拿到UserModel数据
 */
public class FetchUserModelHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        FlutterUserSDK.getInstance().fetchUserModel(new FetchUserModelListener<NwFlutterUserModel>() {
            @Override
            public void onNewData(NwFlutterUserModel data) {
                HashMap user = NwGson.get().fromJson(data.originUserModel, HashMap.class);
                result.success(FlutterResponse.success(user));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
