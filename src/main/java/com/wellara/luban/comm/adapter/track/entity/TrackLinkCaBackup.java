/*
 * Quality-log record for the link_ca_backup event. Its public string fields start empty and are
 * sent as the tracker payload, and its event id does not depend on the network type.
 */
package com.wellara.luban.comm.adapter.track.entity;

import androidx.annotation.Keep;

@Keep
public class TrackLinkCaBackup implements TrackLinkCaEntity {

    /**
     * 操作执行时长，单位 毫秒
     */
    public String cost = "";
    /**
     * 0:成功,非0:错误码
     */
    public String code = "";
    /**
     * 连接状态
     */
    public String conn_state = "";
    /**
     * 当前队列消息数量
     */
    public String msg_count = "";

    @Override
    public String getLogType() {
        return "quality";
    }

    @Override
    public String getEventId(String networkType) {
        return "link_ca_backup";
    }

    @Override
    public boolean isRealTime() {
        return false;
    }
}
