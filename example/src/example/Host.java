package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;

import java.time.Duration;

import standin.ConnStandInServer;
import standin.RadarConfigHandler;
import standin.StandInServer;
import standin.TcpPingStandIn;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part, under Robolectric: the Flutter engine with every plugin of the build attached as Flutter's
 * generated registrant would, the host Activity, and the Dart side that sends calls and receives what the plugins
 * send back.
 */
public final class Host {
    /** The scheme of the host app's deep links. */
    public static final String DEEP_LINK_SCHEME = "nvwa";
    /** The WeChat app's package. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The certificate the WeChat app is signed with (Tencent's), which the OpenSDK checks before it talks to WeChat. */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836311230100603"
            + "55040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e742054656368"
            + "6e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e67"
            + "7a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e"
            + "170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813"
            + "094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f"
            + "6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f75"
            + "20526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06"
            + "092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8e"
            + "db0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abe"
            + "b68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101"
            + "050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad"
            + "341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389"
            + "a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private static Host current;

    private final Application app;
    private final FlutterEngine engine;
    private final ActivityController<HostActivity> activityController;
    private final ActivityPluginBinding activityBinding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private Consumer<Event> eventListener = event -> { };
    private Boolean permissionAnswer;
    private ShadowActivity.PermissionsRequest answeredRequest;

    /** One message that a plugin sent to Dart: a method of a channel, or an event of a stream. */
    public static final class Event {
        public final String channel;
        public final String name;
        public final Object value;

        Event(String channel, String name, Object value) {
            this.channel = channel;
            this.name = name;
            this.value = value;
        }
    }

    /** One reply to a call from Dart: "success", "error" or "notImplemented". */
    public static final class Reply {
        public final String kind;
        public final Object value;
        public final String code;
        public final String message;

        Reply(Object envelope) {
            List<?> list = (List<?>) envelope;
            kind = list == null ? "notImplemented" : (String) list.get(0);
            value = list == null ? null : "success".equals(kind) ? list.get(1) : list.get(3);
            code = "error".equals(kind) ? (String) list.get(1) : null;
            message = "error".equals(kind) ? (String) list.get(2) : null;
        }
    }

    private Host() {
        ShadowLog.stream = System.err;
        StandInServer.ensureStarted();
        TcpPingStandIn.ensureStarted();
        ConnStandInServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        installHostActivity();
        installDevice();
        engine = new FlutterEngine(app);
        engine.getDartExecutor().setDartSide(this::receive);
        activityController = Robolectric.buildActivity(HostActivity.class).setup();
        activityBinding = new ActivityPluginBinding(activityController.get());
        current = this;
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(app, engine);
        for (FlutterPlugin plugin : GeneratedPluginRegistrant.plugins()) {
            plugin.onAttachedToEngine(binding);
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
            }
            plugins.add(plugin);
        }
    }

    /** Boots the host in the running Robolectric sandbox. */
    public static Host start() {
        return new Host();
    }

    public static Host current() {
        return current;
    }

    public Application app() {
        return app;
    }

    public Activity activity() {
        return activityController.get();
    }

    public ActivityPluginBinding activityBinding() {
        return activityBinding;
    }

    public List<Event> events() {
        return events;
    }

    public void onEvent(Consumer<Event> listener) {
        eventListener = listener;
    }

    /** Sends a call from Dart; the reply arrives on the main thread or on the plugin's own. */
    public void call(String channel, String method, Object args, Consumer<Reply> onReply) {
        engine.getDartExecutor().sendFromDart(channel, new MethodCall(method, args), envelope -> onReply.accept(new Reply(envelope)));
    }

    /** Sends a call and runs the main looper until it is answered or the time is up; null when unanswered. */
    public Reply callAndWait(String channel, String method, Object args, long timeoutMs) {
        Reply[] reply = new Reply[1];
        call(channel, method, args, r -> reply[0] = r);
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (reply[0] == null && System.currentTimeMillis() < deadline) {
            idle(10);
        }
        return reply[0];
    }

    /** The device reports this location fix afterMs from now; it is also the provider's last known fix. */
    public void nextFix(String provider, double latitude, double longitude, long afterMs) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }, afterMs);
    }

    /** The user's answer to the permission dialogs the host Activity shows from now on. */
    public void answerPermissionDialogs(boolean allow) {
        permissionAnswer = allow;
    }

    private void answerPermissionDialog() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (permissionAnswer == null || request == null || request == answeredRequest) {
            return;
        }
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, permissionAnswer ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (permissionAnswer) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        // As the system's permission screen answers: through the Activity's result for its permission request.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    /** Whether the simulated device has the WeChat app (Tencent's, as its signature says) installed. */
    public void installWechat(boolean installed) {
        if (installed) {
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = WECHAT_PACKAGE;
            wechat.applicationInfo = new ApplicationInfo();
            wechat.applicationInfo.packageName = WECHAT_PACKAGE;
            wechat.signatures = new Signature[] {new Signature(WECHAT_CERTIFICATE)};
            shadowOf(app.getPackageManager()).installPackage(wechat);
        } else {
            shadowOf(app.getPackageManager()).removePackage(WECHAT_PACKAGE);
        }
    }

    /**
     * Lets async work and the main looper run for that long. Each tick wakes the main looper as a device's frames do,
     * so idle handlers added from other threads run.
     */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            answerPermissionDialog();
            new Handler(Looper.getMainLooper()).post(() -> { });
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers an Intent the way another app would: to the Activity that resolves it, else the Service (started),
     *  else as a broadcast to the receivers that take it. */
    public void deliver(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
        if (service != null && (component == null || component.getClassName().equals(service.serviceInfo.name))) {
            Robolectric.buildService(Class.forName(service.serviceInfo.name).asSubclass(android.app.Service.class), intent)
                    .create().startCommand(0, 1);
            idle(10);
            return;
        }
        if (component == null && app.getPackageManager().resolveActivity(intent, 0) == null
                && !app.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            app.sendBroadcast(intent);
            idle(10);
            // An Activity of the app that a receiver started is started, as the system would.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                deliver(started);
            }
            return;
        }
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.err.println("no Activity resolves " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            // An activity-alias starts its target.
            String target = app.getPackageManager().getActivityInfo(component, 0).targetActivity;
            component = target == null ? component : new ComponentName(component.getPackageName(), target);
        } catch (PackageManager.NameNotFoundException e) {
            // Not in the manifest: started by its class name.
        }
        if (component.getClassName().equals(HostActivity.class.getName())) {
            activityController.newIntent(intent);
        } else {
            Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
        }
        idle(10);
    }

    private void receive(String channel, Object message) {
        Event event;
        if (message instanceof MethodCall) {
            event = new Event(channel, ((MethodCall) message).method, ((MethodCall) message).arguments);
        } else {
            List<?> envelope = (List<?>) message;
            event = new Event(channel, (String) envelope.get(0), envelope.get(1));
        }
        synchronized (events) {
            events.add(event);
        }
        eventListener.accept(event);
    }

    /**
     * The simulated device: 4 GiB of memory, 1.5 GiB free, 64 GB of storage, 16 GB free, a SIM card, GPS and network
     * location on, and the app's cached radar config.
     */
    private void installDevice() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 15_625_000, 3_906_250, 3_906_250);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The run's setting, kept by the app as a fetch from the stand-in leaves it: the radar's cached config points its
        // probes at this machine in place of the built-in presets. The radar reads it when luban_comm's attach starts it.
        SharedPreferences radar = app.getSharedPreferences("LUBAN_RADAR_CONFIG_SP", Context.MODE_PRIVATE);
        if (!radar.contains("LUBAN_RADAR_CONFIG_SP_WHOLE_CONFIG")) {
            radar.edit().putString("LUBAN_RADAR_CONFIG_SP_WHOLE_CONFIG", RadarConfigHandler.config(StandInServer.BASE_URL, "127.0.0.1")).commit();
        }
    }

    private void installHostActivity() {
        ComponentName host = new ComponentName(app, HostActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(host);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(DEEP_LINK_SCHEME);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(host, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
