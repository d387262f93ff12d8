/*
 * Supplies, in a fixed order, the Flutter plugins that Host attaches to its engine at startup:
 * Host walks this list, calling onAttachedToEngine on each and onAttachedToActivity on the ones
 * that are ActivityAware.
 */
package example;

import analytics.AnalyticsPlugin;
import app.luban.plugin.LubanCommPlugin;
import app.nativeimage.NativeImagePlugin;
import app.plugin.NvwaImPlugin;
import app.plugin.NvwaUserPlugin;
import app.scheme.SchemeRouterPlugin;
import env.EnvPlugin;
import flutter.serviceinfo.ServiceInfoPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import location.LocationPlugin;
import pellelio.deviceinfo.PelleLioPlugin;
import wechat.flutter.WechatFlutterPlugin;

import java.util.Arrays;
import java.util.List;

/** Every Flutter plugin of the build, as Flutter's generated registrant lists them. */
final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    /**
     * Each call constructs new plugin instances, and the list's order is the order of attachment;
     * Arrays.asList gives a fixed-size list, so add or remove throws.
     */
    static List<FlutterPlugin> plugins() {
        return Arrays.asList(
                new AnalyticsPlugin(),
                new PelleLioPlugin(),
                new SchemeRouterPlugin(),
                new NativeImagePlugin(),
                new EnvPlugin(),
                new ServiceInfoPlugin(),
                new LocationPlugin(),
                new NvwaUserPlugin(),
                new NvwaImPlugin(),
                new WechatFlutterPlugin(),
                new LubanCommPlugin());
    }
}
