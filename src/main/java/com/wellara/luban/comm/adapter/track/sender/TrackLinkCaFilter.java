/*
 * Decides which link records get reported for each network type. tcp passes every record. quic
 * passes only connect, handshake, login and connection-break records. Any other type passes none.
 */
package com.wellara.luban.comm.adapter.track.sender;

import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnBreak;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaConnect;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaEntity;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaHandshake;
import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaLogin;

public class TrackLinkCaFilter {

    public boolean needTrack(TrackLinkCaEntity data, String networkType) {

        // The constant is the receiver here, so a null type skips both branches and returns false.
        if ("tcp".equalsIgnoreCase(networkType)) {
            // tcp 不做过滤
            return true;
        }

        if ("quic".equalsIgnoreCase(networkType)) {
            if (data instanceof TrackLinkCaConnect) {
                return true;
            }
            if (data instanceof TrackLinkCaHandshake) {
                return true;
            }
            if (data instanceof TrackLinkCaLogin) {
                return true;
            }
            if (data instanceof TrackLinkCaConnBreak) {
                return true;
            }
        }

        // This is reached for unknown network types, and for quic with other records such as rtt,
        // parse-fail or subscribe.
        return false;
    }
}
