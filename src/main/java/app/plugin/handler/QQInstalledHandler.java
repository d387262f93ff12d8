/*
 * Replies to the Flutter call with whether QQ is installed, as checked by the user SDK against the
 * context given at construction.
 */
package app.plugin.handler;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.flutter.FlutterUserSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Whether the QQ app is installed, as data.
 */
public class QQInstalledHandler implements MethodHandler {

    /**
     * Kept for the handler's lifetime and passed to each installed check.
     */
    public final Context context;

    public QQInstalledHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.success(FlutterResponse.success(FlutterUserSDK.getInstance().isQQInstalled(context)));
    }
}
