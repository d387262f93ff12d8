package com.quavatro.ingkee.network.quality.track;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;

/**
 * The log of one HTTP call that NetworkMetricsEventListener fills: times in milliseconds, sizes, codes, addresses and the
 * network scores at its end. Every value is a string; an unset one is null.
 */
public class NetworkLogModel {
    public String block;
    public String conReused;
    public String connect;
    public String cost;
    public String delayScore;
    public String dns;
    public String dnsOptimize;
    public String exid;
    public String fetchStart;
    public String ip;
    public String netProtocolName;
    public String netStatus;
    public String peerCertIssuer;
    public String peerCertSubject;
    public String req;
    public String reqCost;
    public String reqHost;
    public String reqMethod;
    public String reqPath;
    public String reqProxy;
    public String reqScheme;
    public String reqStart;
    public String reqTime;
    public String resCost;
    public String respCode;
    public String respSize;
    public String respTime;
    public String secureConnect;
    public String stabilityScore;
    public String sysProxy;
    public String task;
    public String tlsProtocolVersion;
    public String total;
    public String totalBytesReceived;
    public String totalBytesSent;
    public String ucost;
    public String waitScore;

    @Override
    public String toString() {
        return NwGson.get().toJson(this);
    }
}
