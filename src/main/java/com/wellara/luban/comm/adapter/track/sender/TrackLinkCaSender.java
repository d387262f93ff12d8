/*
 * Reports a link record through the shared Trackers instance. It drops empty network types, asks
 * the filter, and then sends the record with its own event id, log type and real-time flag.
 */
package com.wellara.luban.comm.adapter.track.sender;

import android.text.TextUtils;

import com.wellara.luban.comm.adapter.track.entity.TrackLinkCaEntity;
import com.quavatro.ingkee.tracker.Trackers;

public class TrackLinkCaSender {

    public final TrackLinkCaFilter mTrackDataFilter;

    public TrackLinkCaSender(TrackLinkCaFilter filter) {
        mTrackDataFilter = filter;
    }

    public void sendTrackData(TrackLinkCaEntity traceData, String networkType) {

        // Null or empty types stop here, before the filter or getEventId sees them.
        if (TextUtils.isEmpty(networkType)) {
            return;
        }

        if (mTrackDataFilter.needTrack(traceData, networkType)) {
            Trackers.getInstance().sendTrackData(
                    traceData,
                    traceData.getEventId(networkType),
                    traceData.getLogType(),
                    traceData.isRealTime());
        }

    }

}
