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

    /**
     * The client to call the optimized hosts with; the DNS config covers the host h.test. A host app calls this from
     * its Application's onCreate, before its first Activity starts: the config is fetched when the app comes to the
     * front, and again every 30 s while it stays there.
     */
    public static OkHttpClient startDns(Application app) {
        return QualityTracker.init2(app, new OkHttpClient.Builder(), () -> StandInServer.BASE_URL + DnsConfigHandler.PATH + "?hosts=h.test");
    }
}
