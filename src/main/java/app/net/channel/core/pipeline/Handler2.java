/*
 * One conversion step in ChannelPipeline2; a null output stops the pipeline, and a thrown
 * exception is logged there.
 */
package app.net.channel.core.pipeline;

import app.net.channel.core.AbstractChannel;

public interface Handler2<I, O> {

    public O handle(AbstractChannel<?> channel, I data) throws Exception;
}
