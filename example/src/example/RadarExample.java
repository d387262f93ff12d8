package example;

import android.app.Application;
import android.content.Context;

import com.wellara.luban.radar.LuBanRadar;

import dns.quality.QualityTracker;

import okhttp3.OkHttpClient;

import standin.DnsConfigHandler;
import standin.RadarConfigHandler;
import standin.StandInServer;

/**
 * The host app's calls into the radar and the DNS optimizer, until LuBanComm starts the radar: the radar through its
 * own entry, and the DNS optimizer on the app's OkHttp client with the config URL of the stand-in server.
 */
public final class RadarExample {
    private RadarExample() {
    }

    /**
     * The run's settings first: the cached radar config (what a fetch from the stand-in leaves) points the probes at
     * this machine, in place of the built-in presets. Then the radar starts and fetches its config from service info.
     */
    public static void startRadar(Context context) {
        context.getSharedPreferences("LUBAN_RADAR_CONFIG_SP", Context.MODE_PRIVATE).edit().putString(
                "LUBAN_RADAR_CONFIG_SP_WHOLE_CONFIG", RadarConfigHandler.config(StandInServer.BASE_URL, "127.0.0.1")).commit();
        LuBanRadar.getInstance().init(context);
    }

    /** The client to call the optimized hosts with; the DNS config covers the host h.test. */
    public static OkHttpClient startDns(Application app) {
        return QualityTracker.init2(app, new OkHttpClient.Builder(), () -> StandInServer.BASE_URL + DnsConfigHandler.PATH + "?hosts=h.test");
    }
}
