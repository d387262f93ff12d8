/*
 * Bundles the arguments of one connection attempt so that it can run as a Runnable on a thread or
 * executor. run forwards all eight stored values to startConnect on the owning
 * ParallelConnectStrategy2, in the same order, and does no checks of its own.
 */
package app.conn.strategy.parallel;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

import app.net.channel.ChannelConfig2;
import app.base.codec.ConnParam;
import app.conn.Connection;
import app.net.channel2.ChannelBuilder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class ConnectTask implements Runnable {
    private final ConnSocketAddress $addr;
    private final ConnParam $callback;
    private final Connection $cb;
    private final ChannelBuilder $channel;
    private final ChannelConfig2 $conf;
    private final String $key;
    /**
     * The flag and the counter are stored by reference, so startConnect, and the listeners it
     * creates, act on the same objects as any other task given them.
     */
    private final AtomicBoolean $stopped;
    private final AtomicInteger $typeAlreadySuccessCount;
    private final ParallelConnectStrategy2 this$0;

    public ConnectTask(ParallelConnectStrategy2 $outer, ChannelBuilder channelBuilder, ChannelConfig2 channelConfig2, ConnSocketAddress connSocketAddress, ConnParam connCallback2, Connection connection, AtomicBoolean atomicBoolean, AtomicInteger atomicInteger, String str) {
        this.this$0 = $outer;
        this.$channel = channelBuilder;
        this.$conf = channelConfig2;
        this.$addr = connSocketAddress;
        this.$callback = connCallback2;
        this.$cb = connection;
        this.$stopped = atomicBoolean;
        this.$typeAlreadySuccessCount = atomicInteger;
        this.$key = str;
    }

    @Override
    public final void run() {
        this.this$0.startConnect(this.$channel, this.$conf, this.$addr, this.$callback, this.$cb, this.$stopped, this.$typeAlreadySuccessCount, this.$key);
    }
}
