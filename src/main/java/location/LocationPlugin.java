/*
 * Connects a Flutter method channel to the LocationManager singleton. Dart calls "init" to set up
 * the locator and, optionally, switch to a preferred third-party service named in a string
 * resource. It then queries permission, service state, the last known location or fresh one-shot
 * fixes. Fixes arrive asynchronously through LocationCallback, and replyLocation turns each into a
 * map, or into an error when there is none. Permission requests need an attached Activity: callers
 * are queued in pendingResults, only the first one shows the system dialog, and a listener on the
 * activity binding answers every queued caller with the dialog's outcome, while detaching from the
 * Activity answers any still-queued callers with false.
 */
package location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.location.LocationManager;
import app.location.callback.LocationCallback;
import app.location.model.LocationInfo;
import app.location.options.LocatorOptions;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocationPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Callers waiting on one permission dialog. Every access synchronizes on this list, which is
   * shared with the permission listener's callback.
   */
  public final List<Result> pendingResults = new ArrayList<>();
  /**
   * Held weakly so the plugin does not keep a destroyed Activity alive.
   */
  public WeakReference<Activity> activityRef;
  public ActivityPluginBinding activityBinding;
  public Registrar registrar;

  /**
   * Created by the first permission request after an Activity attaches and reused until that
   * Activity detaches.
   */
  public PluginRegistry.RequestPermissionsResultListener permissionListener;

  public MethodChannel channel;
  public Context context;

  /**
   * Replies true at once when fine location is already granted, and false when no usable Activity
   * or binding exists. Otherwise the reply waits for the dialog result or an Activity detach.
   */
  public final void requestLocationPermission(final Result result) {
    Activity activity = activityRef == null ? null : activityRef.get();
    if (activity == null || activity.isFinishing()) {
      LocationLog.logError("requestLocationPermission --> activity is null or is finishing");
      result.success(false);
      return;
    }

    int permissionStatus = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION);
    if (permissionStatus == PackageManager.PERMISSION_GRANTED)
      result.success(true);
    else {
      synchronized (pendingResults) {
        // An empty queue means no dialog is pending, so this caller starts one; otherwise it just
        // joins the queue. For example, three quick calls produce one dialog and three replies
        // with the same value.
        if (pendingResults.isEmpty()) {
          if (this.activityBinding == null && this.registrar == null) {
            LocationLog.logError("requestLocationPermission --> mActivityBinding && register == null");
            result.success(false);
            return;
          }
          if (permissionListener == null) {
            permissionListener = new PluginRegistry.RequestPermissionsResultListener() {
              @Override
              public boolean onRequestPermissionsResult(
                  int id,
                  String[] permissions,
                  int[] grantResults) {
                // Results for other request codes are left to other handlers.
                if (id != 5371)
                  return false;
                // Only the first entry is read because exactly one permission is requested; an
                // empty array, as when the request is interrupted, counts as denied.
                boolean granted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                synchronized (pendingResults) {
                  for (Result result : pendingResults) {
                    if (result != null)
                      result.success(granted);
                  }
                  pendingResults.clear();
                }
                return false;
              }
            };
            if (activityBinding != null) {
              this.activityBinding.addRequestPermissionsResultListener(permissionListener);
            } else {
              this.registrar.addRequestPermissionsResultListener(permissionListener);
            }
          }
          // Queued before the dialog is requested, so this caller also receives that dialog's
          // outcome.
          pendingResults.add(result);
          // The request code must equal the one the listener filters on, or the outcome would
          // never reach the queue.
          ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5371);
        } else {
          pendingResults.add(result);
        }
      }
    }
  }

  public final void requestSystemLocation(final Result result) {
    LocationManager.getInstance()
        .requestLocation("system_location" + new Object().hashCode(), new LocationCallback() {
          @Override
          public void onLocated(LocationInfo locationInfo) {
            // A null fix still gets a reply, as an error, through replyLocation.
            replyLocation(result, locationInfo);
          }

          @Override
          public void report(int code, String errorMessage) {
            String errorCode = String.valueOf(code);
            // The numeric failure code reaches Dart as a string error code, with the library's
            // message as the details.
            result.error(errorCode, "Get System Location Failed!", errorMessage);
          }
        });
  }

  /**
   * Same flow as requestSystemLocation, but it goes through requestLocationFor with its own tag
   * prefix and error message.
   */
  public final void requestThirdPartyLocation(final Result result) {
    LocationManager.getInstance()
        .requestLocationFor("thirdparty_location" + new Object().hashCode(), new LocationCallback() {
          @Override
          public void onLocated(LocationInfo locationInfo) {
            replyLocation(result, locationInfo);
          }

          @Override
          public void report(int code, String errorMessage) {
            String errorCode = String.valueOf(code);
            result.error(errorCode, "Get ThirdParty Location Failed!", errorMessage);
          }
        });
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    Activity activity = binding.getActivity();
    // The binding is kept so a permission listener can be attached to it later.
    this.activityRef = new WeakReference<>(activity);
    this.activityBinding = binding;
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    this.context = binding.getApplicationContext();
    // The channel is created once per attach; onDetachedFromEngine drops it, so a later attach
    // listens on its own engine's messenger.
    if (this.channel == null) {
      this.channel = new MethodChannel(binding.getBinaryMessenger(), "inke_location");
      this.channel.setMethodCallHandler(this);
    }
  }

  @Override
  public void onDetachedFromActivity() {
    // The listener belongs to this binding; the next Activity's binding gets its own.
    if (this.activityBinding != null && permissionListener != null) {
      this.activityBinding.removeRequestPermissionsResultListener(permissionListener);
    }
    permissionListener = null;
    // The dialog result can no longer arrive, so waiters get false and the next request asks again.
    synchronized (pendingResults) {
      for (Result result : pendingResults) {
        if (result != null)
          result.success(false);
      }
      pendingResults.clear();
    }
    // Once cleared, permission requests reply false until another Activity attaches.
    this.activityRef = null;
    this.activityBinding = null;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {

  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // The null check makes a repeated detach harmless.
    if (this.channel != null) {
      this.channel.setMethodCallHandler(null);
      this.channel = null;
    }
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    String method = call.method;
    // Empty names are rejected the same way as null ones, with error code "-1".
    if (TextUtils.isEmpty(method)) {
      result.error(String.valueOf(-1), "Bad method call!", "method is miss or null!");
      return;
    }

    switch (method) {
      case "currentThirdPartLocationService":
        result.success(LocationManager.getInstance().getCurrentThirdPartyService());
        break;
      case "availableThirdPartLocationService":
        Set<String> availableThirdPartyServices = LocationManager.getInstance().getAvailableThirdPartyServices();
        // Copied into a list because the standard channel codec does not encode sets.
        result.success(new ArrayList<>(availableThirdPartyServices));
        break;
      case "location":
        replyLocation(result, LocationManager.getInstance().getLastLocation());
        break;
      case "requestLocationService":
        result.success(startLocationService());
        break;
      case "isLocationServiceEnable":
        replyLocationServiceEnabled(result);
        break;
      case "isLocationAuthorizationEnable":
      // Both names give one answer: true when either authorization is reported enabled or the
      // permission is held.
      case "hasLocationPermission":
        result.success(LocationManager.getInstance().isAuthorizationEnabled() || LocationManager.getInstance().hasPermission());
        break;
      case "switchThirdPartLocationService":
        Object service = call.argument("service");
        // A missing or non-string service replies false without calling the manager; a string gets
        // whatever switchThirdPartyService returns.
        if (service instanceof String && LocationManager.getInstance().switchThirdPartyService((String) service)) {
          result.success(true);
          break;
        }
        result.success(false);
        break;
      case "requestLocationAuthorization":
      // Both names start the same queued permission flow.
      case "requestLocationPermission":
        requestLocationPermission(result);
        break;
      case "updateSystemLocation":
        requestSystemLocation(result);
        break;
      case "updateLocation":
      // All three names run the same third-party update.
      case "updateAMapLocation":
      case "updateThirdPartLocation":
        requestThirdPartyLocation(result);
        break;
      case "init":
        initLocation(call, result);
        break;
      case "setLocationEnable":
        // The whole argument is the flag: a non-Boolean value throws ClassCastException here,
        // while null gets an error reply.
        Boolean enable = (Boolean) call.arguments;
        if (enable == null)
          result.error("", "argument is null", "argument is null");
        else {
          LocationManager.getInstance().setLocationEnabled(enable);
          result.success(true);
        }
        break;
      default:
        result.notImplemented();
    }
  }

  /**
   * Builds LocatorOptions from the arguments, initializes the manager with the application context
   * and a logger, then tries the preferred service. It replies true even when that switch fails,
   * and errors only when no context is stored.
   */
  public final void initLocation(MethodCall call, Result result) {
    LocatorOptions options = new LocatorOptions();
    String apiKey = (String) call.argument("apiKey");
    // A missing or empty key leaves the options' default in place.
    if (!TextUtils.isEmpty(apiKey)) {
      options.apiKey = apiKey;
    }
    Object timeoutLimit = call.argument("timeoutLimit");
    if (timeoutLimit instanceof Number) {
      // Seconds become milliseconds: a timeoutLimit of 15 gives 15000. The product is computed as
      // a long and then narrowed to int, so values above 2147483 seconds do not fit, and
      // non-number values are ignored.
      options.singleUpdateTimeout = (int) (((Number) timeoutLimit).longValue() * 1000L);
    }
    Context context = this.context;
    if (context == null) {
      result.error(String.valueOf(-1), "params error!", "appContext is null!");
      return;
    }
    LocationManager locationManager = LocationManager.getInstance();
    locationManager.initLocator(context, options, new IKLocationLogger());
    // Null when the app defines no such string, in which case no switch is attempted.
    String preferredLocator = ResourceUtils.getStringResource(context, "DEFAULT_LOCATION_SERVICE");
    if (!TextUtils.isEmpty(preferredLocator)) {
      // Lowercased with the device's default locale before matching, so "System" becomes "system".
      preferredLocator = preferredLocator.toLowerCase(Locale.getDefault());
      boolean switched = locationManager.switchThirdPartyService(preferredLocator);
      if (!switched) {
        LocationLog.logInfo("init --> can't switch to preferred locator whose name is " + preferredLocator);
      }
    }

    result.success(true);
  }

  /**
   * With no fix, Dart gets error code "-1". Some keys differ from the field names: countryCode
   * comes from originCountry, citycode from cityCode and adcode from adCode.
   */
  public final void replyLocation(Result result, LocationInfo locationInfo) {
    if (locationInfo == null) {
      String errorCode = String.valueOf(-1);
      result.error(errorCode, "Location result is null!", "Get Location failed.Permission denied or other error!");
    } else {
      Map<String, Object> map = new HashMap<>();
      map.put("longitude", locationInfo.longitude);
      map.put("latitude", locationInfo.latitude);
      map.put("city", locationInfo.city);
      map.put("countryCode", locationInfo.originCountry);
      map.put("country", locationInfo.country);
      map.put("province", locationInfo.province);
      map.put("district", locationInfo.district);
      map.put("citycode", locationInfo.cityCode);
      map.put("adcode", locationInfo.adCode);
      map.put("street", locationInfo.street);
      map.put("locationSource", locationInfo.locationSource);
      result.success(map);
    }

  }

  /**
   * Context is null only before the first engine attach, because engine detach does not clear it.
   */
  public final void replyLocationServiceEnabled(Result result) {
    if (this.context == null) {
      result.error("", "android context = null", "");
      return;
    }
    LocationManager manager = LocationManager.getInstance();
    boolean isEnable = manager.isServiceEnabled(this.context);
    result.success(isEnable);
  }

  /**
   * The boolean from startService goes straight back to Dart as the reply to
   * "requestLocationService".
   */
  public final boolean startLocationService() {
    LocationManager manager = LocationManager.getInstance();
    return manager.startService();
  }
}
