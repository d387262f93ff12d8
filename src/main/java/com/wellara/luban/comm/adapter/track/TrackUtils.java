/*
 * Static helpers that format values for tracking records: status strings, number-to-string
 * conversion, cause formatting and snapshots of active channels. The channel snapshots are new
 * lists, so later changes to the source maps don't alter them.
 */
package com.wellara.luban.comm.adapter.track;

import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import sdk.live.longlink.conn.client.LongLinkClient;
import app.conn.Connection;
import app.sdk.net.lib.conn.client.channel.ConnChannel;
import g.t.m.a.c.d.b0.state.StateRegistry;
import lib.comm.sdk.core.conn.net.status.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

public class TrackUtils {
    public static final String FAILURE = "1";
    public static final String SUCCESS = "0";

    /**
     * Walks from manager to client to connection; a null at either step yields an empty list.
     */
    public static List<ConnChannel> getActiveChannel(LuBanCommManager manager) {
        LongLinkClient connClient = manager.getConnClient();
        if (connClient == null) {
            return new ArrayList<>();
        }

        Connection connection = connClient.getConnection();
        if (connection == null) {
            return new ArrayList<>();
        }

        return new ArrayList<>(connection.getChannelMap().values());
    }

    /**
     * Produces "class-message". For example, an IOException with message "reset" gives
     * "java.io.IOException-reset", and a null message yields a "-null" suffix.
     */
    public static String getCause(Throwable cause) {
        if (cause == null) {
            return "unknown";
        }

        return cause.getClass().getName() + "-" + cause.getMessage();
    }

    /**
     * Returns "1" when NetworkStatus.isOnline(true) is true and "0" otherwise.
     */
    public static String getConnStat() {
        boolean isConnValid = NetworkStatus.isOnline(true);
        return isConnValid ? FAILURE : SUCCESS;
    }

    public static String str(long value) {
        return String.valueOf(value);
    }

    /**
     * Lowercase hex without padding; for example, 10 becomes "0xa".
     */
    public static String getCause(UInt16 cause) {
        return "0x" + Integer.toHexString(cause.getValue());
    }

    public static String str(int value) {
        return String.valueOf(value);
    }

    public static List<ConnChannel> getActiveChannel(StateRegistry stateRegistry) {
        return new ArrayList<>(stateRegistry.activeStates().values());
    }
}
