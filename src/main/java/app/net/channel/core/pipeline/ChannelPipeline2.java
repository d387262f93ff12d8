package app.net.channel.core.pipeline;

import app.net.channel.core.AbstractChannel;
import com.quavatro.ingkee.logger.IKLog;

import java.util.ArrayList;
import java.util.List;

public class ChannelPipeline2<I, O> {

    public final List<Handler2<Object, Object>> inboundHandlers = new ArrayList<>();
    public final List<Handler2<Object, Object>> outboundHandlers = new ArrayList<>();

    /**
     * The cast changes only the static type, so making neighbouring handlers agree on types is up
     * to whoever builds the pipeline.
     */
    @SuppressWarnings("unchecked")
    public ChannelPipeline2<I, O> addInbound(Handler2<?, ?> handler) {
        this.inboundHandlers.add((Handler2<Object, Object>) handler);
        return this;
    }

    @SuppressWarnings("unchecked")
    public ChannelPipeline2<I, O> addOutbound(Handler2<?, ?> handler) {
        this.outboundHandlers.add((Handler2<Object, Object>) handler);
        return this;
    }

    public O handleInbound(AbstractChannel<?> channel, I i) {
        try {
            Object result = i;
            for (Handler2<Object, Object> handler : inboundHandlers) {
                if (handler == null) continue;
                result = handler.handle(channel, result);
                // A null result stops the walk; with handlers decode, unwrap and filter, a null
                // from unwrap means filter never runs and the method returns null.
                if (result == null) {
                    return null;
                }
            }
            return (O) result;
        } catch (Exception ex) {
            IKLog.e("InKeChannelPipeline", "handle inbound data error: " + ex);
            return null;
        }
    }

    public I handleOutbound(AbstractChannel<?> channel, O o) {
        try {
            Object result = o;
            for (Handler2<Object, Object> handler : outboundHandlers) {
                if (handler == null) continue;
                result = handler.handle(channel, result);
                // Same early exit as inbound: a null from any outbound handler skips the rest and
                // nothing is returned for sending.
                if (result == null) {
                    return null;
                }
            }
            return (I) result;
        } catch (Exception ex) {
            IKLog.e("InKeChannelPipeline", "handle outbound data error: " + ex);
            return null;
        }
    }

}
