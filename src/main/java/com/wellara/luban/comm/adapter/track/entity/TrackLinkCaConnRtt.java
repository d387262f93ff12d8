/*
 * Quality-log record of a connection round-trip time, with location and network-score fields that
 * are all strings starting empty.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

@Keep
public class TrackLinkCaConnRtt implements TrackLinkCaEntity {

    /**
     * rtt
     */
    public String rtt = "";
    /**
     * 国家
     */
    public String coutry = "";
    /**
     * 省份
     */
    public String provience = "";
    /**
     * 城市
     */
    public String city = "";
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
        // The id is fixed whatever the network type. The filter passes this record only for tcp,
        // so it is reported for tcp links alone.
        return "link_ca_conn_rtt";
    }

    @Override
    public boolean isRealTime() {
        return false;
    }

}
