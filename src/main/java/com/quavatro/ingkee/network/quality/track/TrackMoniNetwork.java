package com.quavatro.ingkee.network.quality.track;

/**
 * The moni_network quality event: a batch of per-call network logs (net_infos, JSON) and the times it spans.
 */
public class TrackMoniNetwork {
    public String start_time;
    public String end_time;
    public String net_infos;
}
