/*
 * Quality-log record of a dropped connection, carrying address, cause, state, network scores and
 * the active connection list. Unlike the other fields, the active list starts as null rather than
 * empty, and the event id depends on the network type.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class TrackLinkCaConnBreak implements TrackLinkCaEntity {

    /**
     * 域名
     */
    public String host = "";
    /**
     * 端口号
     */
    public String port = "";
    /**
     * 连接号
     */
    public String conn = "";
    /**
     * 断开原因
     */
    public String cause = "";
    /**
     * 当前连接状态
     */
    public String conn_state = "";
    /**
     * 当前激活的连接
     */
    public List<String> active = null;
    /**
     * 网络状态
     */
    public String net_status = "";
    /**
     * 网络得分
     */
    public String net_score = "";
    /**
     * 稳定性得分
     */
    public String stability_score = "";
    /**
     * 等待时间得分
     */
    public String wait_score = "";

    @Override
    public String getLogType() {
        return "quality";
    }

    @Override
    public String getEventId(String networkType) {
        // The match is case-insensitive, so "TCP" gives link_ca_conn_break and "quic" gives
        // link_ca_quic_conn_break. A null networkType throws here because it is the receiver of
        // equalsIgnoreCase; the sender stops empty types before this call.
        return networkType.equalsIgnoreCase("tcp") ? "link_ca_conn_break"
                : String.format("link_ca_%s_conn_break", networkType);
    }

    @Override
    public boolean isRealTime() {
        return false;
    }

}
