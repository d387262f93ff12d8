package com.quavatro.ingkee.ikdnsoptimize.adapter.track;

import java.util.ArrayList;
import java.util.List;

/**
 * The ping_result quality event: each IP a DNS pass probed, its round trip and the network's scores after it.
 */
public class TrackPingResult {
    public final List<Info> infos = new ArrayList<>();

    public static class Info {
        public final String host;
        public final String ip;
        public final String ping;
        public String netStatus;
        public String delayScore;
        public String stabilityScore;
        public String waitScore;

        public Info(String host, String ip, String ping) {
            this.host = host;
            this.ip = ip;
            this.ping = ping;
        }
    }
}
