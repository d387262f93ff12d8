package app.plugin.handler;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.flutter.NwFlutterUserModel;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * The cached user model, as FetchUserModelHandler sends it: its originUserModel JSON as a map;
 * no data when nobody is logged in.
 */
public class UserModelHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        NwFlutterUserModel model = FlutterUserSDK.getInstance().getUserModel();
        HashMap user = model == null ? null : NwGson.get().fromJson(model.originUserModel, HashMap.class);
        result.success(FlutterResponse.success(user));
    }
}
