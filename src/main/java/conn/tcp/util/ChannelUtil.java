/*
 * Helpers used by TcpChannel. closeChannel strips this package's handlers from a channel, then
 * disconnects and closes it, logging each outcome when its future completes and catching anything
 * thrown. describeFuture turns a finished Netty future into short text. removeHandlers removes
 * every handler marked with ConnHandler.
 */
package conn.tcp.util;

import app.sdk.link.client.conn.core.util.Logger;

import conn.tcp.handler.ConnHandler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelPipeline;
import io.netty.util.concurrent.Future;

import java.util.Iterator;

public class ChannelUtil {

    public static void closeChannel(Channel c, String id) {
        // Removing the handlers first keeps a deliberate close from reaching NettyInboundHandler,
        // so no inactive or error statistics are reported for it.
        removeHandlers(c.pipeline());

        try {
            c.disconnect().addListener(future -> Logger.log(id, "disconnect future finish: " + future.isSuccess()));

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(id, "disconnect channel", e);
        }

        try {
            c.close().addListener(future -> Logger.log(id, "close future finish: " + future.isSuccess()));

        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(id, "close channel", e);
        }
    }

    public static String describeFuture(Future<?> f) {
        if (f.isSuccess()) {
            return "success, impossible";

        } else if (f.isCancelled()) {
            return "cancelled";
        }

        Throwable cause = f.cause();
        if (cause != null) {
            return cause.getMessage();
        }

        return "unknown fail";
    }

    public static void removeHandlers(ChannelPipeline pipeline) {
        if (pipeline == null) {
            return;
        }

        Iterator<String> names = pipeline.names().iterator();
        while (names.hasNext()) {
            String name = names.next();
            ChannelHandler handler = pipeline.get(name);
            // Only ConnHandler handlers, the frame decoder and the inbound handler, are removed;
            // the timeout handlers stay in the pipeline.
            if (handler instanceof ConnHandler) {
                pipeline.remove(name);
            }
        }
    }
}
