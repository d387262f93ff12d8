/*
 * Quality-log record of a handshake, with the same result, address, timing, state and score fields
 * as the connect record. Here the active list starts as null.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class TrackLinkCaHandshake implements TrackLinkCaEntity {

    /**
     * 0:成功,非0:错误码
     */
    public String stat = "";
    /**
     * 域名
     */
    public String host = "";
    /**
     * 端口号
     */
    public String port = "";
    /**
     * 操作执行时长，单位 毫秒
     */
    public String cost = "";
    /**
     * 错误原因
     */
    public String cause = "";
    /**
     * 连接状态
     */
    public String conn_state = "";
    /**
     * 地址刷新时间
     */
    public String address_refresh_time = "";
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
        // The constant is the receiver, so a null networkType does not throw; it falls to the
        // format branch and gives link_ca_null_handshake. "QUIC" gives link_ca_QUIC_handshake
        // because the type is inserted exactly as passed.
        return "tcp".equalsIgnoreCase(networkType) ? "link_ca_handshake"
                : String.format("link_ca_%s_handshake", networkType);
    }

    @Override
    public boolean isRealTime() {
        return false;
    }
}
