/*
 * Base for channels carrying values of type T, holding a byte-to-T pipeline, a frame decoder, an
 * optional interceptor chain, event listeners and data receivers. Incoming values enter through
 * onReceived, which runs the inbound interceptors and hands any surviving value to every receiver.
 * Outgoing values enter through send, which runs the outbound interceptors and then calls the
 * subclass's deliver. The notify methods forward connection notices to ChannelListeners.
 */
package app.net.channel.core;

import packet.FrameDecoder;
import app.net.channel.core.callback.ErrorNotifier;
import app.net.channel.core.callback.FailureListener;
import app.net.channel.core.event.ChannelEventListener;
import app.net.channel.core.event.ChannelListeners;
import app.conn.info.AddrRecord;
import app.conn.info.ConnFailure;
import app.conn.info.ConnRecord;
import app.net.channel.core.interceptor.InterceptorChain;
import app.net.channel.core.listener.ListenerSet;
import app.net.channel.core.pipeline.ChannelPipeline2;
import app.net.channel.core.receiver.Receiver;

public abstract class AbstractChannel<T> implements Channel2<T> {

    /**
     * Marked volatile so a decoder or protocol set on one thread is visible to the threads that
     * read it.
     */
    public volatile ChannelPipeline2<byte[], T> decoder = null;
    public volatile FrameDecoder protocol = null;
    public InterceptorChain<T> interceptors;
    /**
     * These are created during field initialization through overridable factory methods, so a
     * subclass override runs before the subclass's own fields are assigned and must not rely on
     * them.
     */
    public final ChannelListeners listeners = createListeners();
    public final ListenerSet<T> listenerSet = createListenerSet();

    @Override
    public void setDecoder(ChannelPipeline2<byte[], T> decoder) {
        this.decoder = decoder;
    }

    public void setInterceptors(InterceptorChain<T> interceptors) {
        this.interceptors = interceptors;
    }

    public ListenerSet<T> createListenerSet() {
        return new ListenerSet<>();
    }

    public void notifyStateChange(AddrRecord record) {
        this.listeners.notifyStateChange(record);
    }

    public void notifyEvent(ConnRecord record) {
        this.listeners.notifyEvent(record);
    }

    public void notifyBroken(ConnFailure record) {
        this.listeners.notifyBroken(record);
    }

    @Override
    public void addListener(ChannelEventListener listener) {
        this.listeners.addListener(listener);
    }

    @Override
    public void clearListeners() {
        this.listeners.clear();
    }

    public void fireUserEvent(Object info) {
        this.listeners.fireUserEvent(info);
    }

    public ChannelListeners createListeners() {
        return new ChannelListeners();
    }

    @Override
    public void setProtocol(FrameDecoder protocol) {
        this.protocol = protocol;
    }

    @Override
    public void addReceiver(Receiver<T> listener) {
        this.listenerSet.addListener(listener);
    }

    @Override
    public void clearReceivers() {
        this.listenerSet.clear();
    }

    public void onReceived(T value) {
        // Copies the field to a local so a concurrent setInterceptors cannot change it between the
        // null check and the call.
        InterceptorChain<T> interceptors = this.interceptors;
        if (interceptors != null) {
            value = interceptors.applyInbound(value);
        }
        // A null here means an interceptor dropped the value, so no receiver is called.
        if (value != null) {
            this.listenerSet.dispatch(value);
        }
    }

    @Override
    public void send(T t, final FailureListener callback) {
        InterceptorChain<T> interceptors = this.interceptors;
        if (interceptors != null) {
            t = interceptors.applyOutbound(t);
        }
        // A null here, whether passed in or produced by an outbound interceptor, gives the
        // callback error -3 and never reaches deliver.
        if (t == null) {
            ErrorNotifier.notifyFailed(callback, -3, "local intercepted");
            return;
        }
        deliver(t, callback);
    }
}
