/*
 * Collects notification channel descriptors, each with group and channel ids and names plus an
 * importance, in a list built by chained add calls.
 */
package com.wellara.luban.comm.api;

import android.app.NotificationManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationChannelParams {
    public static class ChannelInfo {
        public String groupId;
        public String groupName;
        public String channelId;
        public String channelName;
        /**
         * Defaults to NotificationManager.IMPORTANCE_DEFAULT unless withImportance overrides it.
         */
        public int importance = NotificationManager.IMPORTANCE_DEFAULT;

        public ChannelInfo(String groupId, String groupName, String channelId, String channelName) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.channelId = channelId;
            this.channelName = channelName;
        }

        public ChannelInfo withImportance(int importance) {
            this.importance = importance;
            return this;
        }
    }

    public final List<ChannelInfo> channels = new ArrayList<>();

    public NotificationChannelParams add(ChannelInfo info) {
        channels.add(info);
        return this;
    }

    /**
     * Returns the live list, so changes by the caller show up here; add does not check for
     * duplicates.
     */
    public List<ChannelInfo> getChannels() {
        return channels;
    }
}
