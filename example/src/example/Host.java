package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.time.Duration;

import standin.ConnStandInServer;
import standin.StandInServer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    private static Host current;

    private final Application app;
    private final FlutterEngine engine;
    private final ActivityController<HostActivity> activityController;
    private final ActivityPluginBinding activityBinding;
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private Consumer<Event> eventListener = event -> { };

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

    /** Lets async work and the main looper run for that long. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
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

    /** Delivers an Intent the way another app would: to the Activity that resolves it. */
    public void deliver(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.err.println("no Activity resolves " + intent);
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (component.getClassName().equals(HostActivity.class.getName())) {
            activityController.newIntent(intent);
        } else {
            Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup();
        }
        idle(10);
    }

    private void receive(String channel, Object message, BinaryMessenger.BinaryReply reply) {
        Event event;
        if (message instanceof MethodCall) {
            event = new Event(channel, ((MethodCall) message).method, ((MethodCall) message).arguments);
        } else if (message == null) {
            event = new Event(channel, "endOfStream", null);
        } else {
            List<?> envelope = (List<?>) message;
            event = new Event(channel, (String) envelope.get(0), envelope.size() == 2 ? envelope.get(1) : envelope.subList(1, 4));
        }
        synchronized (events) {
            events.add(event);
        }
        eventListener.accept(event);
        if (reply != null) {
            reply.reply(java.util.Arrays.asList("success", null));
        }
    }

    /** The simulated device: 4 GiB of memory, 1.5 GiB free, 64 GB of storage, 16 GB free, a SIM card. */
    private void installDevice() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 15_625_000, 3_906_250, 3_906_250);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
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
