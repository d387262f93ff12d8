package com.wellara.luban.comm.adapter.track.entity;

/**
 * A link_ca_* tracking event: its log type and its event id on a channel type.
 */
public interface TrackLinkCaEntity {
    String getLogType();

    String getEventId(String networkType);

    boolean isRealTime();
}
