/*
 * Turns connection-layer and push-delivery callbacks into analytics records. Channel connect
 * results, subscribe and unsubscribe results, and their timeouts go through a TrackLinkCaSender,
 * keyed by the event's channel type. Config refresh failures, HTTP backup counts and push arrive,
 * ack and syn results go straight to the shared Trackers instance. Generic events arrive through
 * onUserEvent, which dispatches them by runtime class to the private builders. Connect failures
 * are deduplicated per channel type against the last reported cause, and both connect callbacks
 * attach the active channel types and current network-quality scores.
 */
package com.wellara.luban.comm.adapter.track;

import android.text.TextUtils;

import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaBackup;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaSubscribe;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaUnsubscribe;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkConfigPrimeRefreshFailed;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkAck;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkArrive;
import com.wellara.luban.comm.adapter.track.entity.TrackPushLinkSyn;
import com.wellara.luban.comm.adapter.track.sender.TrackLinkCaFilter;
import com.wellara.luban.comm.adapter.track.sender.TrackLinkCaSender;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ingkee.tracker.Trackers;

import app.net.model.ConnectionInfo;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import g.t.m.a.c.d.state.ConnStateListener;
import app.conn.strategy.parallel.event.ConnectFail;
import app.conn.strategy.parallel.event.ConnectFailures;
import app.conn.strategy.parallel.event.ConnectSuccess;
import app.conn.strategy.parallel.event.ConnectSuccessWithFailures;
import lib.comm.sdk.core.conn.net.status.NetworkStatus;
import app.timer.TimeoutEvent;
import subscribe.SubscribeParams;
import subscribe.event.HttpBackMsgCountEvent;
import subscribe.event.SubscribeResultEvent;
import net.garmeren.push.PushListener;
import netquality.model.NetQualityScore;
import netquality.model.RttReport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CommTrackCa implements ConnStateListener, PushListener {

    /**
     * Used only to list the currently active channels that are attached to each connect record.
     */
    public final LuBanCommManager mLuBanCommManager;
    /**
     * Sender for link-level records, built around a fresh TrackLinkCaFilter; every call passes the
     * channel type alongside the record.
     */
    public final TrackLinkCaSender mTrackLinkCaSender;
    /**
     * Maps a channel type to the hash of the last reported connect-failure cause. Entries are
     * written only by shouldTrackConnectFailed and are never removed here, so a later success does
     * not reset them.
     */
    public final ConcurrentHashMap<String, Integer> mLastConnectFailedCause = new ConcurrentHashMap<>();

    public CommTrackCa(LuBanCommManager manager) {
        mTrackLinkCaSender = new TrackLinkCaSender(new TrackLinkCaFilter());
        mLuBanCommManager = manager;
    }

    /**
     * Returns true when a connect failure for this type should be reported, and stores its cause
     * as the new baseline. A null or empty type returns false without touching the map. cause is
     * dereferenced directly, so it must be non-null.
     */
    private boolean shouldTrackConnectFailed(String type, Throwable cause) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }

        // A wrapped exception is identified by toString (class plus message), a plain one by its
        // message alone, and a null message maps to 0. Example: two successive failures of type
        // "A" with message "connect timed out" hash equally, so the second returns false. A
        // different message then returns true and replaces the stored hash.
        String temp = cause.getCause() == null ? cause.getMessage() : cause.toString();
        Integer curCause = temp == null ? 0 : temp.hashCode();
        Integer preCause = mLastConnectFailedCause.get(type);
        // preCause is null on the first failure for a type, so equals fails and that first failure
        // is always reported.
        if (curCause.equals(preCause)) {
            return false;
        }

        mLastConnectFailedCause.put(type, curCause);
        return true;
    }

    /**
     * Reads source, error code, reason and status code from the ConnectionInfo fields type,
     * maxSize, name and timeoutMs respectively. An offline device always gets 1000, whatever the
     * source; otherwise the source picks the failed_code.
     */
    private void trackConfigPrimeRefreshFailed(ConnectionInfo event) {
        int source = event.type;
        int errorCode = event.maxSize;
        String reason = event.name;
        int statusCode = event.timeoutMs;

        TrackLinkConfigPrimeRefreshFailed trackData = new TrackLinkConfigPrimeRefreshFailed();
        trackData.failed_cause = reason;
        trackData.status_code = statusCode;
        trackData.error_code = errorCode;
        boolean isConnValid = NetworkStatus.isOnline(true);
        if (!isConnValid) {
            trackData.failed_code = 1000; //网络异常
        } else {
            //根据不同来源来确定具体的问题类型
            switch (source) {
                case 1001:
                case 1004:
                case 1005:{
                    trackData.failed_code = 1001; //网络正常，但连接有问题
                }break;
                case 1003: {
                    trackData.failed_code = 1003; //解析发生问题
                }break;
                default: {
                    // Example: an unlisted source such as 7 with status 200 and error code 0
                    // yields 1003, while the same source with status 404 yields 1002.
                    if (statusCode == 200 && errorCode == 0) {
                        trackData.failed_code = 1003; //网络正常，但解析出现异常
                    } else {
                        trackData.failed_code = 1002; //网络连接异常
                    }
                }break;
            }
        }

        Trackers.getInstance().sendTrackData(trackData);
    }

    /**
     * code is "200" on success and the event's own error message otherwise; cost and message count
     * are stringified.
     */
    private void trackHttpSubscribeBackup(HttpBackMsgCountEvent event) {
        TrackLinkCaBackup trackData = new TrackLinkCaBackup();
        trackData.cost = String.valueOf(event.cost);
        trackData.code = event.success ? "200" : event.errorMsg;
        trackData.conn_state = TrackUtils.getConnStat();//连接状态
        trackData.msg_count = String.valueOf(event.msgCount);

        // Sent directly to Trackers under "link_ca_backup" in the "quality" category, bypassing
        // the link sender and its filter.
        Trackers.getInstance().sendTrackData(trackData, "link_ca_backup", "quality", false);
    }

    private void trackSubscribe(SubscribeResultEvent event) {
        // Only an exact match of the subscribe action produces a subscribe record. Every other
        // action, including null, is reported as an unsubscribe.
        if (SubscribeParams.subscribeAction.equals(event.action)) {
            TrackLinkCaSubscribe subscribeTrackData = new TrackLinkCaSubscribe();
            subscribeTrackData.stat = event.success ? TrackUtils.SUCCESS : TrackUtils.FAILURE;
            subscribeTrackData.host = event.host;
            subscribeTrackData.port = event.port;
            subscribeTrackData.cost = TrackUtils.str(event.cost);
            subscribeTrackData.cause = event.success ? "" : TrackUtils.getCause(event.resCode);
            subscribeTrackData.conn_state = TrackUtils.getConnStat();//连接状态

            mTrackLinkCaSender.sendTrackData(subscribeTrackData, event.type);
        } else {
            TrackLinkCaUnsubscribe unsubscribeTrackData = new TrackLinkCaUnsubscribe();
            unsubscribeTrackData.stat = event.success ? TrackUtils.SUCCESS : TrackUtils.FAILURE;
            unsubscribeTrackData.host = event.host;
            unsubscribeTrackData.port = event.port;
            unsubscribeTrackData.cost = TrackUtils.str(event.cost);
            unsubscribeTrackData.cause = event.success ? "" : TrackUtils.getCause(event.resCode);
            unsubscribeTrackData.conn_state = TrackUtils.getConnStat();//连接状态

            mTrackLinkCaSender.sendTrackData(unsubscribeTrackData, event.type);
        }
    }

    /**
     * Reuses the subscribe record shape with a fixed failure status, cost "10000" and cause
     * "timeout" in place of a measured duration. address is read directly, so it must be non-null.
     */
    private void trackSubscribeTimeout(String type, ConnSocketAddress address) {
        TrackLinkCaSubscribe subscribeTimeoutData = new TrackLinkCaSubscribe();
        subscribeTimeoutData.stat = TrackUtils.FAILURE;
        subscribeTimeoutData.host = address.ip;
        subscribeTimeoutData.port = TrackUtils.str(address.port);
        subscribeTimeoutData.cost = "10000";
        subscribeTimeoutData.cause = "timeout";
        subscribeTimeoutData.conn_state = TrackUtils.getConnStat();//连接状态
        mTrackLinkCaSender.sendTrackData(subscribeTimeoutData, type);
    }

    /**
     * Mirror of trackSubscribeTimeout for unsubscribe timeouts, with the same fixed cost and
     * cause.
     */
    private void trackUnSubscribeTimeout(String type, ConnSocketAddress address) {
        TrackLinkCaUnsubscribe unsubscribeTimeoutData = new TrackLinkCaUnsubscribe();
        unsubscribeTimeoutData.stat = TrackUtils.FAILURE;
        unsubscribeTimeoutData.host = address.ip;
        unsubscribeTimeoutData.port = TrackUtils.str(address.port);
        unsubscribeTimeoutData.cost = "10000";
        unsubscribeTimeoutData.cause = "timeout";
        unsubscribeTimeoutData.conn_state = TrackUtils.getConnStat();//连接状态
        mTrackLinkCaSender.sendTrackData(unsubscribeTimeoutData, type);
    }

    /**
     * The first entry is the primary failure and the rest become other_failed_addrs. Nothing is
     * sent for a null or empty list, an invalid or empty primary address, a round where every
     * failure is no-network, or a primary cause that repeats the last one for its type.
     */
    @Override
    public void onChannelConnectFailed(ConnectFailures failures) {
        List<ConnectFail> connectFailList = failures.fails;
        if (connectFailList == null || connectFailList.isEmpty()) {
            return;
        }
        ConnectFail failItem = connectFailList.get(0);
        int failCount = connectFailList.size();
        // subList is a view of the event's list, not a copy; it is only read here.
        List<ConnectFail> failListExcludeFirst = (failCount > 1) ? connectFailList.subList(1, failCount) : null;

        if ((failItem.cause instanceof InkeConnException.InvalidConnAddressException)
                || ConnSocketAddress.emptyAddress.equals(failItem.address)) {
            // 地址无效或为空时不打点
            return;
        }

        //无网络行为，如果其他的地址是无网络的，也不打点
        if (failItem.cause instanceof InkeConnException.NoNetWorkException) {
            // The no-network skip applies only when no later entry has another cause. Example:
            // [NoNetwork, Timeout] is reported, while [NoNetwork, NoNetwork] or a single NoNetwork
            // is not. Null entries are ignored in this scan.
            boolean hasNetWorkHalfAddr = false;
            if(failListExcludeFirst != null){
                for(ConnectFail _failItemExcludeFirst : failListExcludeFirst){
                    if(_failItemExcludeFirst != null && !(_failItemExcludeFirst.cause instanceof InkeConnException.NoNetWorkException)){
                        hasNetWorkHalfAddr = true;
                        break;
                    }
                }
            }

            if(!hasNetWorkHalfAddr) {
                return; //无网络时不打点
            }
        }

        TrackLinkCaConnect connectTrackData = new TrackLinkCaConnect();
        ConnSocketAddress address = failItem.address;
        connectTrackData.stat = TrackUtils.FAILURE;
        connectTrackData.host = address.ip;
        connectTrackData.port = TrackUtils.str(address.port);
        connectTrackData.cost = TrackUtils.str(failItem.costMillis);
        connectTrackData.cause = TrackUtils.getCause(failItem.cause);
        connectTrackData.conn_state = TrackUtils.getConnStat();//连接状态
        connectTrackData.address_refresh_time = TrackUtils.str(address.createTime);//连接地址的获取时间

        if (failListExcludeFirst != null) {
            for (ConnectFail failed : failListExcludeFirst) {
                ConnSocketAddress failedAddress = failed.address;
                TrackLinkCaConnect.IpPortConnectResult ipPortConnectResult = new TrackLinkCaConnect.IpPortConnectResult();
                ipPortConnectResult.host = failedAddress.ip;
                ipPortConnectResult.port = TrackUtils.str(failedAddress.port);
                ipPortConnectResult.address_refresh_time = TrackUtils.str(failedAddress.createTime);//连接地址的获取时间
                ipPortConnectResult.cost = TrackUtils.str(failed.costMillis);
                ipPortConnectResult.cause = TrackUtils.getCause(failed.cause);
                connectTrackData.other_failed_addrs.add(ipPortConnectResult);
            }
        }

        // TrackUtils returns an empty list, never null, when there is no client or connection, so
        // this loop needs no guard on the list itself.
        connectTrackData.active = new ArrayList<>();
        for (ConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null) {
                connectTrackData.active.add(channel.getType());
            }
        }

        {
            //传递 网络质量评估参数
            NetQualityScore netQualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();
            connectTrackData.net_status = netQualityScore.netStatus();
            connectTrackData.net_score = String.valueOf(netQualityScore.delayScore);
            connectTrackData.stability_score = String.valueOf(netQualityScore.stabilityScore);
            connectTrackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        }

        // The dedup check runs last, so the early returns above leave the stored cause untouched.
        // A no-network round between two identical timeouts therefore does not lift the
        // suppression.
        if (shouldTrackConnectFailed(failItem.type, failItem.cause)) {
            mTrackLinkCaSender.sendTrackData(connectTrackData, failItem.type);
        }
    }

    /**
     * A missing success or address yields empty host, port, cost and refresh time rather than
     * skipping the record. Success records are never deduplicated.
     */
    @Override
    public void onChannelConnectSuccess(ConnectSuccessWithFailures event) {
        ConnectSuccess connectSuccess = event.success;
        ConnSocketAddress address = connectSuccess == null ? null : connectSuccess.address;

        TrackLinkCaConnect connectTrackData = new TrackLinkCaConnect();
        connectTrackData.stat = TrackUtils.SUCCESS;
        connectTrackData.host = address == null ? "" : address.ip;
        connectTrackData.port = address == null ? "" : TrackUtils.str(address.port);
        connectTrackData.cost = connectSuccess == null ? "" : TrackUtils.str(connectSuccess.cost);
        connectTrackData.cause = "";
        connectTrackData.conn_state = TrackUtils.getConnStat();//连接状态
        connectTrackData.address_refresh_time = address == null ? "" : TrackUtils.str(address.createTime);//连接地址的获取时间

        // Every entry in event.fails is listed; unlike the failure path, there is no primary entry
        // to exclude.
        if (event.fails != null) {
            for (ConnectFail failed : event.fails) {
                ConnSocketAddress failedAddress = failed.address;
                TrackLinkCaConnect.IpPortConnectResult ipPortConnectResult = new TrackLinkCaConnect.IpPortConnectResult();
                ipPortConnectResult.host = failedAddress.ip;
                ipPortConnectResult.port = TrackUtils.str(failedAddress.port);
                ipPortConnectResult.address_refresh_time = TrackUtils.str(failedAddress.createTime);//连接地址的获取时间
                ipPortConnectResult.cost = TrackUtils.str(failed.costMillis);
                ipPortConnectResult.cause = TrackUtils.getCause(failed.cause);
                connectTrackData.other_failed_addrs.add(ipPortConnectResult);
            }
        }

        connectTrackData.active = new ArrayList<>();
        for (ConnChannel channel : TrackUtils.getActiveChannel(mLuBanCommManager)) {
            if (channel != null) {
                connectTrackData.active.add(channel.getType());
            }
        }

        {
            // The RTT report is pushed before the scores are read, so the delay and stability
            // scores sent here already reflect this connection's cost.
            if (event.success != null) {
                IkNetQualityEvaluator.getInstance().updateRttReport(new RttReport(event.success.cost));
            }

            //传递 网络质量评估参数
            NetQualityScore netQualityScore = IkNetQualityEvaluator.getInstance().getNetQuality();
            connectTrackData.net_status = netQualityScore.netStatus();
            connectTrackData.net_score = String.valueOf(netQualityScore.delayScore);
            connectTrackData.stability_score = String.valueOf(netQualityScore.stabilityScore);
            connectTrackData.wait_score = String.valueOf(IkNetQualityEvaluator.getInstance().getLocalCongestionScore());
        }

        mTrackLinkCaSender.sendTrackData(connectTrackData, event.type);
    }

    /**
     * Task ids are joined with commas, for example ["t1","t2"] becomes "t1,t2", and an empty list
     * becomes "".
     */
    @Override
    public void onPushArrive(long uid, List<String> taskIds) {
        TrackPushLinkArrive trackPushLinkArrive = new TrackPushLinkArrive();
        trackPushLinkArrive.uid = String.valueOf(uid);
        trackPushLinkArrive.taskid = TextUtils.join(",", taskIds);
        Trackers.getInstance().sendTrackData(trackPushLinkArrive, "push_link_arrive", "quality", false);
    }

    @Override
    public void onRevAckResult(long uid, List<String> taskIds) {
        TrackPushLinkAck trackPushLinkAck = new TrackPushLinkAck();
        trackPushLinkAck.uid = String.valueOf(uid);
        trackPushLinkAck.taskid = TextUtils.join(",", taskIds);
        Trackers.getInstance().sendTrackData(trackPushLinkAck, "push_link_ack", "quality", false);
    }

    /**
     * stat is the raw result code as a string. cause is filled only for non-zero results, and a
     * null cause becomes "unknown".
     */
    @Override
    public void onSendSynResult(long uid, List<String> taskIds, int result, Throwable cause) {
        TrackPushLinkSyn trackPushLinkSyn = new TrackPushLinkSyn();
        trackPushLinkSyn.uid = String.valueOf(uid);
        trackPushLinkSyn.taskid = TextUtils.join(",", taskIds);
        trackPushLinkSyn.stat = String.valueOf(result);
        trackPushLinkSyn.cause = (result == 0) ? "" : TrackUtils.getCause(cause);
        Trackers.getInstance().sendTrackData(trackPushLinkSyn, "push_link_syn", "quality", false);
    }

    /**
     * The first matching type wins. Events of any other type, and TimeoutEvent codes other than 2
     * and 3, are ignored.
     */
    @Override
    public void onUserEvent(Object event) {
        if (event instanceof ConnectionInfo) {
            trackConfigPrimeRefreshFailed((ConnectionInfo) event);
            return;
        }

        if (event instanceof HttpBackMsgCountEvent) {
            trackHttpSubscribeBackup((HttpBackMsgCountEvent) event);
            return;
        }

        if (event instanceof SubscribeResultEvent) {
            trackSubscribe((SubscribeResultEvent) event);
            return;
        }

        if (event instanceof TimeoutEvent) {
            TimeoutEvent timeoutEvent = (TimeoutEvent) event;
            int eventCode = timeoutEvent.code;
            String type = timeoutEvent.type;
            ConnSocketAddress address = timeoutEvent.address;

            // There is no default branch, so unlisted codes fall through to the return with
            // nothing sent.
            switch (eventCode) {
                case 2: {
                    trackSubscribeTimeout(type, address);
                }
                break;

                case 3: {
                    trackUnSubscribeTimeout(type, address);
                }
                break;

            }
            return;
        }
    }
}
