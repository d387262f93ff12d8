/*
 * Offers two Dart calls on the "wtrouter" channel that check whether an intent URI resolves to an
 * installed activity, and for openApp also launch it from the application context. It also opens
 * an event stream that hands its sink to the shared SchemeRouter, so URIs captured before Dart
 * listens are flushed when listening starts. Both calls expect a JSON string with a "url" field
 * and report any failure as false rather than as an error.
 */
package app.scheme;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

import java.net.URISyntaxException;

public class SchemeRouterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;

    public Context appContext;

    @Override
    public void onAttachedToEngine(@NonNull final FlutterPluginBinding binding) {
        this.channel = new MethodChannel(binding.getBinaryMessenger(), "wtrouter");
        this.channel.setMethodCallHandler(this);
        this.appContext = binding.getApplicationContext();
        final EventChannel eventChannel = new EventChannel(binding.getBinaryMessenger(), "wt_router_scheme_notification");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(final Object o, final EventChannel.EventSink eventSink) {
                SchemeRouter.getInstance().setEventSink(eventSink);
                // Flushing right after setting the sink delivers a URI that arrived while no one
                // was listening.
                SchemeRouter.getInstance().flushPendingUri();
            }

            @Override
            public void onCancel(final Object o) {
                // With no sink, later URIs stay pending until the next listen.
                SchemeRouter.getInstance().setEventSink(null);
            }
        });
    }

    @Override
    public void onDetachedFromEngine(@NonNull final FlutterPluginBinding binding) {
        this.channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull final MethodCall call, @NonNull final MethodChannel.Result result) {
        if ("openApp".equals(call.method)) {
            try {
                // The argument must be a JSON string; any other type throws ClassCastException,
                // which the catch below turns into false.
                final String argsString = (String) call.arguments;
                final JSONObject argsObj = new JSONObject(argsString);
                final Intent intent = parseAppUri(argsObj.getString("url"));
                final ComponentName componentName = intent.resolveActivity(appContext.getPackageManager());
                // A null component means nothing can handle the intent, and a match on the
                // fallback component is also treated as unavailable.
                final boolean isAppAvailable = componentName != null && !"{com.android.fallback/com.android.fallback.Fallback}".equals(componentName.toShortString());
                if (isAppAvailable) {
                    // Starting an activity from an application context rather than an activity
                    // requires the new-task flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.appContext.startActivity(intent);
                    result.success(true);
                } else {
                    result.success(false);
                }
            } catch (final Exception ex) {
                // Parse errors, a missing "url" key and launch failures all end here with false.
                result.success(false);
                ex.printStackTrace();
            }
        } else if ("canOpenApp".equals(call.method)) {
            try {
                final String argsString = (String) call.arguments;
                final JSONObject argsObj = new JSONObject(argsString);
                final Intent intent = parseAppUri(argsObj.getString("url"));
                final ComponentName componentName = intent.resolveActivity(appContext.getPackageManager());
                final boolean canOpenApp = componentName != null && !"{com.android.fallback/com.android.fallback.Fallback}".equals(componentName.toShortString());
                result.success(canOpenApp);
            } catch (final Exception ex) {
                ex.printStackTrace();
                result.success(false);
            }

        } else {
            result.notImplemented();
        }
    }

    /**
     * Parses an intent-scheme URI and limits it to browsable targets. Clearing the component and
     * the selector makes resolution use only action, data and categories, so the URI cannot name a
     * specific activity.
     */
    private static Intent parseAppUri(final String url) throws URISyntaxException {
        final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }
}
