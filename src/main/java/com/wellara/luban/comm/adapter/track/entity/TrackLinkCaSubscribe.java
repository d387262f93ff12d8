/*
 * Quality-log record of a subscribe result: status, address, cost, cause and connection state, all
 * strings starting empty.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

@Keep
public class TrackLinkCaSubscribe implements TrackLinkCaEntity {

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

    @Override
    public String getLogType() {
        return "quality";
    }

    @Override
    public String getEventId(String networkType) {
        // The id is fixed. The filter passes this record only when the network type is tcp, so
        // quic links never report it.
        return "link_ca_subscribe";
    }

    @Override
    public boolean isRealTime() {
        return false;
    }

}
