/*
 * A factory that builds channels for one transport type: each setup method returns a factory so
 * the calls chain, and createChannel then makes a channel for a given server address.
 */
package com.wellara.luban.comm.conn.channel.factory;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.core.Channel2;
import packet.FrameDecoder;

/**
 * Makes the channels of one type ("tcp", ...); found through ServiceLoader (META-INF/services).
 */
public interface InKeChannelFactory<T> {
    String getType();

    InKeChannelFactory<T> setupFrameProtocol(FrameDecoder frameDecoder);

    InKeChannelFactory<T> setupConnectTimeout(int connectTimeoutMs);

    InKeChannelFactory<T> setupReadTimeout(long readTimeoutMs);

    InKeChannelFactory<T> setupWriteTimeout(long writeTimeoutMs);

    Channel2<T> createChannel(ConnSocketAddress address);
}
