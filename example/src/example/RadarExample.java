package example;

import android.app.Application;

import dns.quality.QualityTracker;

import okhttp3.OkHttpClient;

import standin.DnsConfigHandler;
import standin.StandInServer;

/**
 * The host app's call into the DNS optimizer, on the app's OkHttp client with the config URL of the stand-in server.
 * The radar has no call here: luban_comm's attach starts it (LuBanComm.init) and its start / stop switch it on and off.
 */
public final class RadarExample {
    private RadarExample() {
    }

    /** The client to call the optimized hosts with; the DNS config covers the host h.test. */
    public static OkHttpClient startDns(Application app) {
        return QualityTracker.init2(app, new OkHttpClient.Builder(), () -> StandInServer.BASE_URL + DnsConfigHandler.PATH + "?hosts=h.test");
    }
}
