/*
 * Turns connection events (handshake and login results, their timeouts, decrypt and unzip
 * failures, heartbeats and channel breaks) into track records and sends each one through a single
 * TrackLinkCaSender. Each handler fills a record from its event, lists the current channels from
 * TrackUtils.getActiveChannel with a state filter that depends on the record kind, and then copies
 * scores from the IkNetQualityEvaluator singleton. Handshake, login and timeout handlers first
 * push their cost as an RTT sample into that evaluator, so the scores they report already include
 * that sample. Heartbeats update the evaluator every time but are sent only for a random fraction.
 * The other listener callbacks just call the interface defaults.
 */
package com.wellara.luban.comm.adapter.track;

import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnRtt;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaLogin;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaParseFail;
import com.wellara.luban.comm.adapter.track.sender.TrackLinkCaFilter;
import com.wellara.luban.comm.adapter.track.sender.TrackLinkCaSender;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;

import app.sdk.net.lib.conn.client.channel.ConnChannel;
import app.conn.handshake.event.HandshakeResultEvent;
import app.net.heartbeat.events.HeartbeatEvent;
import app.net.login.events.LoginResultEvent;
import app.conn.info.AddrRecord;
import app.conn.info.ConnFailure;
import app.conn.info.ConnRecord;
import app.conn.strategy.parallel.event.ConnectCancel;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectSuccess;
import g.t.m.a.c.d.b0.listener.ConnEventListener;
import g.t.m.a.c.d.b0.k.event.DecryptFailEvent;
import g.t.m.a.c.d.b0.k.event.UnzipFailEvent;
import app.timer.TimeoutEvent;
import packet.InKeConnPacket;
import netquality.model.NetQualityScore;
import netquality.model.RttReport;

import java.util.ArrayList;

/**
 * Registered as a ConnEventListener; all callbacks share the one sender and manager below, and
 * each handler builds a new record per event.
 */
public class ChannelTrackCa implements ConnEventListener {
    /**
     * Built once with a TrackLinkCaFilter, so every record kind goes through the same sender and
     * filter; the second argument of sendTrackData is the event's type string.
     */
    public final TrackLinkCaSender mTrackLinkCaSender = new TrackLinkCaSender(new TrackLinkCaFilter());
    /**
     * Used only to list channels through TrackUtils.getActiveChannel when a record's active field
     * is built.
     */
    public final LuBanCommManager mLuBanCommManager;

    public ChannelTrackCa(LuBanCommManager luBanCommManager) {
        this.mLuBanCommManager = luBanCommManager;
    }

    /**
     * Shared by handshake success and failure; stat and cause tell them apart, with cause left as
     * an empty string on success so resCode is read only on failure.
     */
    private void trackHandshakeEvent(HandshakeResultEvent event) {
        TrackLinkCaHandshake entity = new TrackLinkCaHandshake();
        // A successful handshake gives stat "0" and a failed one gives "1", for example
        // success=false gives "1" with cause taken from resCode.
        entity.stat = String.valueOf(event.success ? 0 : 1);
        entity.host = event.address.ip;
        entity.port = String.valueOf(event.address.port);
        entity.cost = TrackUtils.str(event.cost);
        entity.cause = event.success ? "" : TrackUtils.getCause(event.resCode);
        entity.conn_state = TrackUtils.getConnStat();
        entity.address_refresh_time = String.valueOf(event.address.createTime);
        entity.active = new ArrayList<>();
        // Only handshaked channels are listed here, whereas login lists logged-in channels and
        // a break lists every non-null channel.
        for (ConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null && channel.isHandshaked()) {
                entity.active.add(channel.getType());
            }
        }

        // The cost is added as an RTT sample before the scores are read, so the reported scores
        // already reflect this handshake; reading first would report scores without it.
        IkNetQualityEvaluator.getInstance().updateRttReport(new RttReport(event.cost));
        NetQualityScore qualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();
        entity.net_status = qualityScore.netStatus();
        entity.net_score = String.valueOf(qualityScore.delayScore);
        entity.stability_score = String.valueOf(qualityScore.stabilityScore);
        entity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        mTrackLinkCaSender.sendTrackData(entity, event.type);
    }

    /**
     * Builds the same record as a failed handshake, but with a fixed cost of "10000" and cause
     * "timeout", because a timeout carries no measured cost.
     */
    private void trackHandshakeTimeout(String type, ConnSocketAddress address) {
        TrackLinkCaHandshake entity = new TrackLinkCaHandshake();
        entity.stat = "1";
        entity.host = address.ip;
        entity.port = TrackUtils.str(address.port);
        entity.cost = "10000";
        entity.cause = "timeout";
        entity.conn_state = TrackUtils.getConnStat();
        entity.address_refresh_time = TrackUtils.str(address.createTime);
        entity.active = new ArrayList<>();
        for (ConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null && channel.isHandshaked()) {
                entity.active.add(channel.getType());
            }
        }

        // Feeds the same 10000 value as cost into the evaluator, so each timeout pushes a large
        // sample into the quality scores before they are read.
        IkNetQualityEvaluator.getInstance().updateRttReport(new RttReport(10000.0));
        NetQualityScore qualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();
        entity.net_status = qualityScore.netStatus();
        entity.net_score = String.valueOf(qualityScore.delayScore);
        entity.stability_score = String.valueOf(qualityScore.stabilityScore);
        entity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        mTrackLinkCaSender.sendTrackData(entity, type);
    }

    /**
     * Does not update the evaluator itself; onUserEvent has already added this heartbeat's rtt
     * before calling here.
     */
    private void trackHeartBeatEvent(HeartbeatEvent event) {
        TrackLinkCaConnRtt entity = new TrackLinkCaConnRtt();

        // The scores read here already include the sample that the caller just added.
        NetQualityScore netQualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();

        entity.rtt = TrackUtils.str(event.rtt);
        entity.net_status = netQualityScore.netStatus();
        entity.net_score = String.valueOf(netQualityScore.delayScore);
        entity.stability_score = String.valueOf(netQualityScore.stabilityScore);
        entity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        mTrackLinkCaSender.sendTrackData(entity, event.type);
    }

    /**
     * Mirrors trackHandshakeEvent for login results: stat is "0" on success and "1" otherwise, and
     * cause is filled only on failure.
     */
    private void trackLoginEvent(LoginResultEvent event) {
        TrackLinkCaLogin entity = new TrackLinkCaLogin();
        entity.stat = String.valueOf(event.success ? 0 : 1);
        entity.host = event.address.ip;
        entity.port = TrackUtils.str(event.address.port);
        entity.cost = TrackUtils.str(event.cost);
        entity.cause = event.success ? "" : TrackUtils.getCause(event.resCode);
        entity.conn_state = TrackUtils.getConnStat();
        entity.address_refresh_time = TrackUtils.str(event.address.createTime);
        entity.active = new ArrayList<>();
        for (ConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            // Login records list logged-in channels, unlike the handshaked filter used for
            // handshakes.
            if (channel != null && channel.isLoggedIn()) {
                entity.active.add(channel.getType());
            }
        }

        // Updates before reading for the same reason as the handshake path, so the reported scores
        // include this login's cost.
        IkNetQualityEvaluator.getInstance().updateRttReport(new RttReport(event.cost));
        NetQualityScore qualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();
        entity.net_status = qualityScore.netStatus();
        entity.net_score = String.valueOf(qualityScore.delayScore);
        entity.stability_score = String.valueOf(qualityScore.stabilityScore);
        entity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        mTrackLinkCaSender.sendTrackData(entity, event.type);
    }

    /**
     * Shared by decrypt and unzip failures; header fields come from the packet, so packet and its
     * fields must be non-null here, and no RTT sample is added because such a failure has no
     * timing.
     */
    private void trackMsgParseFailed(String ip, String port, InKeConnPacket packet, Throwable cause, String type) {
        TrackLinkCaParseFail entity = new TrackLinkCaParseFail();

        entity.host = ip;
        entity.port = port;
        entity.cmd = TrackUtils.str(packet.cmd.getValue());
        entity.seq = TrackUtils.str(packet.seq.getValue());
        entity.version = TrackUtils.str(packet.version.getValue());
        entity.rescode = TrackUtils.str(packet.rescode.getValue());
        entity.body_len = TrackUtils.str(packet.getBodyLength().getValue());
        // This getCause call takes the Throwable from the failure event, not a result code as in
        // the handshake and login paths.
        entity.cause = TrackUtils.getCause(cause);
        entity.conn_state = TrackUtils.getConnStat();

        NetQualityScore netQualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();

        entity.net_status = netQualityScore.netStatus();
        entity.net_score = String.valueOf(netQualityScore.delayScore);
        entity.stability_score = String.valueOf(netQualityScore.stabilityScore);
        entity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        mTrackLinkCaSender.sendTrackData(entity, type);
    }

    /**
     * Login counterpart of trackHandshakeTimeout: a fixed "10000" cost and "timeout" cause, with
     * active listing logged-in channels.
     */
    private void trackUaLoginTimeout(String type, ConnSocketAddress address) {
        TrackLinkCaLogin entity = new TrackLinkCaLogin();
        entity.stat = "1";
        entity.host = address.ip;
        entity.port = TrackUtils.str(address.port);
        entity.cost = "10000";
        entity.cause = "timeout";
        entity.conn_state = TrackUtils.getConnStat();
        entity.address_refresh_time = TrackUtils.str(address.createTime);
        entity.active = new ArrayList<>();
        for (ConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null && channel.isLoggedIn()) {
                entity.active.add(channel.getType());
            }
        }

        // Same 10000 sample as the handshake timeout, so both kinds of timeout weigh equally in
        // the evaluator.
        IkNetQualityEvaluator.getInstance().updateRttReport(new RttReport(10000.0));
        NetQualityScore qualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();
        entity.net_status = qualityScore.netStatus();
        entity.net_score = String.valueOf(qualityScore.delayScore);
        entity.stability_score = String.valueOf(qualityScore.stabilityScore);
        entity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        mTrackLinkCaSender.sendTrackData(entity, type);
    }

    @Override
    public void onChannelBroken(ConnFailure failure) {
        // A break may come without an address; host and port then become empty strings instead of
        // throwing.
        TrackLinkCaConnBreak entity = new TrackLinkCaConnBreak();
        entity.host = failure.address == null ? "" : failure.address.ip;
        entity.port = failure.address == null ? "" : TrackUtils.str(failure.address.port);
        // conn is fixed to "ca" and is set only on break records.
        entity.conn = "ca";
        entity.cause = TrackUtils.getCause(failure.cause);
        entity.conn_state = TrackUtils.getConnStat();
        entity.active = new ArrayList<>();
        for (ConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null) {
                entity.active.add(channel.getType());
            }
        }

        // A break adds no RTT sample; it only reports the scores as they stand.
        NetQualityScore qualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();
        entity.net_status = qualityScore.netStatus();
        entity.net_score = String.valueOf(qualityScore.delayScore);
        entity.stability_score = String.valueOf(qualityScore.stabilityScore);
        entity.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());

        // failure.message fills the argument that the other handlers fill with an event type.
        mTrackLinkCaSender.sendTrackData(entity, failure.message);
    }

    /**
     * Success and failure both go to trackHandshakeEvent; the event's success flag sets stat and
     * cause.
     */
    @Override
    public void onHandshakeFailed(HandshakeResultEvent event) {
        trackHandshakeEvent(event);
    }

    @Override
    public void onHandshakeSuccess(HandshakeResultEvent event) {
        trackHandshakeEvent(event);
    }

    /**
     * As with handshakes, both login outcomes share trackLoginEvent.
     */
    @Override
    public void onLoginFailed(LoginResultEvent event) {
        trackLoginEvent(event);
    }

    @Override
    public void onLoginSuccess(LoginResultEvent event) {
        trackLoginEvent(event);
    }

    /**
     * Dispatches on the runtime class, and only the first matching branch runs; objects of any
     * other type are ignored without a record.
     */
    @Override
    public void onUserEvent(Object obj) {

        if (obj instanceof DecryptFailEvent) {
            DecryptFailEvent event = (DecryptFailEvent) obj;
            trackMsgParseFailed(event.ip, event.port, event.msg, event.cause, event.type);

        } else if (obj instanceof UnzipFailEvent) {
            UnzipFailEvent event = (UnzipFailEvent) obj;
            trackMsgParseFailed(event.ip, event.port, event.msg, event.cause, event.type);

        } else if (obj instanceof TimeoutEvent) {
            TimeoutEvent event = (TimeoutEvent) obj;
            // Only codes 0 and 1 produce a record; any other timeout code falls through with
            // nothing sent.
            int code = event.code;
            String type = event.type;
            ConnSocketAddress address = event.address;
            if (code == 0) {
                // handshake
                trackHandshakeTimeout(type, address);
            } else if (code == 1) {
                // login
                trackUaLoginTimeout(type, address);
            }

        } else if (obj instanceof HeartbeatEvent) {
            HeartbeatEvent event = (HeartbeatEvent) obj;
            // Runs for every heartbeat, before and apart from sampling, so the evaluator gets all
            // rtt samples even though few are reported.
            IkNetQualityEvaluator.getInstance().updateRttReport(new RttReport(event.rtt));
            // only about 1% of heartbeats are reported
            if (Math.random() <= 0.01) {
                // Because Math.random() returns a value in [0, 1), a draw of 0.005 sends the
                // record and a draw of 0.5 skips it.
                trackHeartBeatEvent(event);
            }
        }
    }

    /**
     * This and the overrides below only call the ConnEventListener defaults, so they behave as if
     * not overridden and send no track record.
     */
    @Override
    public void onConnectStart(long id, ConnSocketAddress address) {
        ConnEventListener.super.onConnectStart(id, address);
    }

    @Override
    public void onAddressChanged(ConnSocketAddress address) {
        ConnEventListener.super.onAddressChanged(address);
    }

    @Override
    public void onEvent(ConnRecord record) {
        ConnEventListener.super.onEvent(record);
    }

    @Override
    public void onStateChange(AddrRecord record) {
        ConnEventListener.super.onStateChange(record);
    }

    /**
     * Like the other pass-through overrides, forwards the argument unchanged to the interface
     * default.
     */
    @Override
    public void onAuthInfoChanged(ConnectCancel cancel) {
        ConnEventListener.super.onAuthInfoChanged(cancel);
    }

    @Override
    public void onStateChanged(ConnectFail fail) {
        ConnEventListener.super.onStateChanged(fail);
    }

    @Override
    public void onSessionChanged(ConnectSuccess success) {
        ConnEventListener.super.onSessionChanged(success);
    }

    @Override
    public void onConnectEnd(long id, ConnSocketAddress address) {
        ConnEventListener.super.onConnectEnd(id, address);
    }

    /**
     * Also a pass-through; reconnects produce no record of their own here.
     */
    @Override
    public void onReconnect(long id, ConnSocketAddress address) {
        ConnEventListener.super.onReconnect(id, address);
    }
}
