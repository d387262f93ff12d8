/*
 * Contract for a connection channel carrying values of type T. A channel connects, reports its
 * address, type, id and activity, sends values, and accepts a decoder, a frame protocol, event
 * listeners and data receivers. send and deliver share a signature; in AbstractChannel, send
 * applies the outbound interceptors and then passes the result to deliver.
 */
package app.net.channel.core;

import packet.FrameDecoder;
import app.net.channel.core.callback.FailureListener;
import app.net.channel.core.event.ChannelEventListener;
import app.net.channel.core.pipeline.ChannelPipeline2;
import app.net.channel.core.receiver.Receiver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

public interface Channel2<T> {

    public String getType();

    /**
     * Opaque handle returned by connect; it declares no members.
     */
    interface Tag {}

    /**
     * Result callback for connect, keyed by a numeric id; ChannelCallbacks wraps each of its
     * methods in a null check.
     */
    public interface ChannelListener {

        void onError(long resultId, Exception error);

        void onSuccess(long resultId);

        void onFailed(long requestId, String failInfo);
    }

    public ConnSocketAddress getAddress();

    public Tag connect(ChannelListener callback);

    public boolean isActive();

    public void close();

    public void setDecoder(ChannelPipeline2<byte[], T> decoder);

    public void setProtocol(FrameDecoder protocol);

    public void send(T t, FailureListener callback);

    public void deliver(T t, FailureListener callback);

    public void addListener(ChannelEventListener listener);

    public void addReceiver(Receiver<T> listener);

    public void clearReceivers();

    public void clearListeners();

    public String getId();

}
