/*
 * Gives each netty channel an id made from a random UUID with its dashes removed, which leaves 32
 * hex characters. The short text is the first 8 of them; ordering and equality use the full text.
 */
package com.wellara.luban.comm.conn.tcp_channel.socket;

import io.netty.channel.ChannelId;

import java.util.UUID;

/**
 * A random id for a netty channel; its short text names the channel in the log.
 */
public final class RandomChannelId implements ChannelId {
    private final String id = UUID.randomUUID().toString().replace("-", "");

    @Override
    public String asShortText() {
        return id.substring(0, 8);
    }

    @Override
    public String asLongText() {
        return id;
    }

    @Override
    public int compareTo(ChannelId o) {
        // Compares the long texts, so it can order this id against any kind of ChannelId.
        return asLongText().compareTo(o.asLongText());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RandomChannelId && ((RandomChannelId) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return asShortText();
    }
}
