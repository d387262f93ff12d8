/*
 * Bridges a Flutter method channel to the Trackers singleton for event reporting. Dart calls
 * "init" first to configure the tracker with an upload URL and the enabled flag. Then "track" and
 * "trackWith" forward events: the first takes one flat map and strips its control keys, and the
 * second takes separate named arguments. The enabled flag set by "init" is state shared with
 * "track", which sends it back as its reply. getApplication supplies the Application that
 * Trackers.init needs.
 */
package analytics;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerPriority;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsPlugin implements FlutterPlugin, MethodCallHandler {
  public MethodChannel channel;
  public Context context;

  /**
   * Written only by "init" and false until then, so "track" replies false before any init.
   */
  public boolean enabled;
  /**
   * Maps the Dart priority code: 1 gives Core, 2 gives Important, and any other value, such as 0,
   * 3 or -1, gives Normal.
   */
  public final TrackerPriority parsePriority(int priority) {
    switch (priority) {
      case 1:
        return TrackerPriority.Core;
      case 2:
        return TrackerPriority.Important;
      default:
        return TrackerPriority.Normal;
    }
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    this.context = binding.getApplicationContext();
    channel = new MethodChannel(binding.getBinaryMessenger(), "inke_data_analytics");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("init")) {
      String uploadUrl = call.argument("uploadUrl");
      if (uploadUrl == null || uploadUrl.isEmpty()) {
        // A missing or empty URL is thrown out of the handler rather than sent back through
        // result.error, and the tracker is not initialized.
        throw new IllegalArgumentException("uploadUrl can not be null or empty!!");
      }
      Boolean needUpload = call.argument("needUpload");
      // A missing needUpload counts as true, so only an explicit false turns reporting off.
      enabled = needUpload == null || needUpload;
      Trackers.getInstance().setEnable(enabled);
      Trackers.getInstance().init(getApplication(), new TrackerConfigImpl(uploadUrl));
      result.success(true);
    } else if (call.method.equals("track")) {
      Object arguments = call.arguments;
      if (arguments instanceof Map) {
        Map map = (Map) arguments;
        // A missing eid or etype becomes the string "null" through String.valueOf rather than
        // failing the call.
        String eid = String.valueOf(map.get("eid"));
        // A value that is present but not a Boolean makes this cast throw ClassCastException; null
        // is read as false when sending.
        Boolean path = (Boolean) map.get("path");
        Boolean isRealTime = (Boolean) map.get("isRealTime");
        String etype = String.valueOf(map.get("etype"));
        //移除掉eid等字段
        map.remove("eid");
        // These removals change the Dart arguments map itself, so sendTrackData receives only the
        // custom event fields.
        map.remove("path");
        map.remove("isRealTime");
        map.remove("etype");
        // The event is handed over even when reporting is disabled, and this path always uses
        // Normal priority.
        Trackers.getInstance().sendTrackData(map, eid, etype, isRealTime != null && isRealTime,
            TrackerPriority.Normal, path != null && path);
        // The reply reports whether reporting is on, not whether the event was accepted.
        if (!enabled) {
          //不需要后续上报
          result.success(false);
        } else {
          result.success(true);
        }
      } else {
        result.error("埋点参数必须为Map类型", "", "");
      }
    } else if (call.method.equals("trackWith")) {
      //Tracks a single event. （跟踪单个事件）
      String eid = call.argument("eid");
      String etype = call.argument("etype");
      Map einfo = call.argument("einfo");
      Boolean isRealTime = call.argument("isRealTime");
      Integer priority = call.argument("priority");
      Boolean needPath = call.argument("needPath");

      if (eid == null) {
        result.error("", "eid==null, 该参数必须非空", "eid==null, 该参数必须非空");
        return;
      }

      if (etype == null) {
        result.error("", "etype==null, 该参数必须非空", "etype==null, 该参数必须非空");
        return;
      }

      // A missing einfo becomes an empty map, so the event is still sent with only eid and etype.
      if (einfo == null) {
        einfo = new HashMap<>();
      }

      // For example, priority 2 sends Important, while a missing priority becomes Normal without
      // calling parsePriority.
      TrackerPriority priorityEnum = priority == null ? TrackerPriority.Normal : parsePriority(priority);
      isRealTime = isRealTime != null && isRealTime;
      needPath = needPath != null && needPath;

      Trackers.getInstance().sendTrackData(einfo, eid, etype, isRealTime, priorityEnum, needPath);
      // Unlike "track", this replies true whatever the enabled flag says.
      result.success(true);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    context = null;
  }

  /**
   * Returns the stored context when it is already an Application; otherwise, for example after
   * detach has cleared context, it reflectively calls ActivityThread.currentApplication. Any
   * exception there is printed and null is returned, and that null is what init then passes to
   * Trackers.
   */
  public final Application getApplication() {
    if (context instanceof Application) {
      return (Application) context;
    }
    Application application = null;
    try {
      Class<?> activityThread = Class.forName("android.app.ActivityThread");
      Method method = activityThread.getMethod("currentApplication");
      application = (Application) method.invoke(null, (Object[]) null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return application;
  }
}
