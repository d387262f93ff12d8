/*
 * Quality-log record of a packet that failed to parse. It holds the address and the packet's
 * command, sequence, version, result code and body length as strings, together with the cause,
 * connection state and network scores.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

@Keep
public class TrackLinkCaParseFail implements TrackLinkCaEntity {

    /**
     * 域名
     */
    public String host = "";
    /**
     * 端口号
     */
    public String port = "";
    /**
     * 命令字
     */
    public String cmd = "";
    /**
     * 请求包seq
     */
    public String seq = "";
    /**
     * 请求包version
     */
    public String version = "";
    /**
     * resCode字段
     */
    public String rescode = "";
    /**
     * 包体长度
     */
    public String body_len = "";
    /**
     * 错误原因
     */
    public String cause = "";
    /**
     * 连接状态
     */
    public String conn_state = "";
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
        // The id is the same on every network type. The filter drops this record for quic, so only
        // tcp parse failures are sent.
        return "link_ca_parse_fail";
    }

    @Override
    public boolean isRealTime() {
        return false;
    }
}
