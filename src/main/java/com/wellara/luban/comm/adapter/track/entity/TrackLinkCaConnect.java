/*
 * Quality-log record of a connect attempt: result code, address, cost, cause, state and scores,
 * plus the active connections and the other addresses that failed. Each failed address is
 * described by the nested IpPortConnectResult. Both lists start empty rather than null. The event
 * id gets the network type inserted unless the type is tcp.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TrackLinkCaConnect implements TrackLinkCaEntity {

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
    public List<String> active = new ArrayList<>();
    /**
     * 其他连接失败的ip和port
     */
    public List<IpPortConnectResult> other_failed_addrs = new ArrayList<>();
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
        // For example, "tcp" or "TCP" yields link_ca_connect and "quic" yields
        // link_ca_quic_connect. networkType must be non-null because it is the receiver of
        // equalsIgnoreCase.
        return networkType.equalsIgnoreCase("tcp") ? "link_ca_connect"
                : String.format("link_ca_%s_connect", networkType);
    }

    @Override
    public boolean isRealTime() {
        return false;
    }

    /**
     * 其他连接失败的ip和port
     */
    @Keep
    public static class IpPortConnectResult {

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
         * 地址刷新时间
         */
        public String address_refresh_time = "";
    }
}
