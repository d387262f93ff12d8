/*
 * Exposes EnvironmentFacade's environment switching over a Flutter method channel and pushes
 * switch events back to Dart. The facade is initialized lazily by the first incoming call of any
 * name, not at attach, and that call then carries on normally. A single listener, created with the
 * plugin, is registered during that setup and forwards "changing" and "changed" events through the
 * current channel. Detaching removes the listener and clears the initialized flag, so the next
 * engine's first call sets everything up again.
 */
package env;

import android.content.Context;
import android.os.Build;

import app.environment.EnvironmentFacade;
import app.environment.listener.EnvironmentSwitchListener;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;
import com.quavatro.ingkee.logger.IKLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EnvPlugin implements FlutterPlugin, MethodCallHandler {
  public Context context;
  public MethodChannel channel;

  /**
   * Guards the one-time facade setup; cleared on engine detach.
   */
  public boolean initialized = false;

  /**
   * The field initializer calls createListener once per plugin instance, so the same listener
   * object can later be removed and added again.
   */
  public final EnvironmentSwitchListener listener = createListener();

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), "inke_env");
    channel.setMethodCallHandler(this);
    this.context = binding.getApplicationContext();
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    String method = call.method;
    if (method == null) {
      result.notImplemented();
      return;
    }

    //如果环境没有初始化
    if (!initialized) {
      // Setup runs here for any method name, including getPlatformVersion and unknown ones. A
      // missing context fails the call and leaves initialized false, so the next call tries again.
      if (context == null) {
        result.error("", "初始化失败，无法获取context", "初始化失败，无法获取context");
        return;
      }
      //初始化
      initEnv(context);
      initialized = true;
    }

    switch (method) {
      case "getPlatformVersion":
        result.success("Android " + Build.VERSION.RELEASE);
        break;
      case "getCurrentEnv": {
        replyCurrentEnvName(result);
        break;
      }

      case "getDefaultEnv": {
        replyDefaultEnvName(result);
        break;
      }

      case "switchEnv": {
        switchEnv(call, result);
        break;
      }

      case "supportEnvList": {
        replySupportEnvList(result);
        break;
      }

      case "getCurrentEnvConfig": {
        replyEnvConfig(result);
        break;
      }

      default:
        result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    // The listener must go before channel is nulled below, because its callbacks read channel when
    // an event arrives.
    EnvironmentFacade.removeEnvListener(listener);
    initialized = false;
    channel = null;
  }

  public final void initEnv(Context context) {
    EnvironmentFacade.init(context);
    // Removing before adding keeps repeated setup, such as after a detach and reattach, from
    // registering this listener a second time.
    EnvironmentFacade.removeEnvListener(listener);
    EnvironmentFacade.addEnvListener(listener);
    IKLog.i("InkeEnvPlugin", "InkeEnvPlugin init");
  }

  public final void replyEnvConfig(Result result) {
    Map<String, Object> envConfig = EnvironmentFacade.getEnvConfig();
    // A null config is sent as an empty map, so Dart always receives a map.
    if (envConfig == null) {
      envConfig = new HashMap<>();
    }
    result.success(envConfig);
  }

  public final void replySupportEnvList(Result result) {
    Set<String> envs = EnvironmentFacade.getSupportedEnvs();
    // The set is copied into a list because the standard channel codec encodes lists but not sets.
    ArrayList<String> list = new ArrayList<>(envs);
    result.success(list);
  }

  public final void replyDefaultEnvName(Result result) {
    String envName = EnvironmentFacade.getDefaultEnv().getName();
    result.success(envName);
  }

  public final void replyCurrentEnvName(Result result) {
    String envName = EnvironmentFacade.getCurrentEnv().getName();
    result.success(envName);
  }

  public final void switchEnv(MethodCall call, Result result) {
    String argument = call.argument("env");
    // Only a null env is rejected here; any other string goes to IKEnvironment.get, and the reply
    // is true once switchEnv returns.
    if (argument == null) {
      result.error("", "env字段不能为null", "");
      return;
    }
    IKEnvironment env = IKEnvironment.get(argument);
    EnvironmentFacade.switchEnv(env);
    result.success(true);
  }

  /**
   * onEnvChanging sends the current and upcoming environment names to
   * "invokeOnIntendingCallbacks", and onEnvChanged sends the new current name to
   * "invokeOnFinishedCallbacks". Both read the channel field at callback time instead of capturing
   * it.
   */
  public final EnvironmentSwitchListener createListener() {
    return new EnvironmentSwitchListener() {
      @Override
      public void onEnvChanging(IKEnvironment now, IKEnvironment intend) {
        HashMap<String, String> result = new HashMap<>();
        result.put("currentEnv", now.getName());
        result.put("upcomingEnv", intend.getName());
        channel.invokeMethod("invokeOnIntendingCallbacks", result);
      }

      @Override
      public void onEnvChanged(IKEnvironment now) {
        HashMap<String, String> result = new HashMap<>();
        result.put("currentEnv", now.getName());
        channel.invokeMethod("invokeOnFinishedCallbacks", result);
      }
    };
  }

}
