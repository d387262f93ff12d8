/*
 * Rewrites the JSON header of each outgoing TcpProtocol before passing the write on. It adds
 * max-id, the largest id in the given RecentMsgIds when that set is non-empty, and then xid, taken
 * from a counter shared by every instance. Other message types pass through untouched. Each step
 * reparses and reserializes the header, and a failing step is logged and leaves the header as that
 * step found it.
 */
package tcpping.conn.handler.unique;

import android.text.TextUtils;

import tcpping.conn.handler.DedupHandler;
import tcpping.protocol.TcpProtocol;
import tcpping.util.LogUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

//封装客户端的消息，添加 max-id 和 请求唯一标识 xid
public class UniqueOutboundHandler extends ChannelOutboundHandlerAdapter implements DedupHandler {
    public final RecentMsgIds seenIds;
    /**
     * Static, so xids are numbered across all instances of this handler rather than per channel.
     */
    public static AtomicInteger xidCounter = new AtomicInteger(0);

    public UniqueOutboundHandler(RecentMsgIds seenIds) {
        this.seenIds = seenIds;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof TcpProtocol) {
            final TcpProtocol message = (TcpProtocol) msg;
            addMaxId(message);
            addXid(message);
        }
        // Forwarded with the original promise in every case, even when a header edit failed.
        super.write(ctx, msg, promise);
    }

    public void addMaxId(final TcpProtocol message) {
        // Nothing is added while no id has been recorded.
        seenIds.getLargest().ifPresent(maxId -> {
            try {
                String headerInJson = message.headerInJson;
                JSONObject headerJson;
                // A null or empty header starts from an empty JSON object.
                if (TextUtils.isEmpty(headerInJson)) {
                    headerJson = new JSONObject();
                } else {
                    headerJson = new JSONObject(headerInJson);
                }
                headerJson.put("max-id", maxId);
                message.headerInJson = headerJson.toString();
            } catch (Exception e) {
                LogUtil.error("TcpPingUniqueOutboundHandler", "添加max-id发生异常", e);
            }
        });
    }

    public void addXid(TcpProtocol message) {
        try {
            String headerInJson = message.headerInJson;
            JSONObject headerJson;
            if (TextUtils.isEmpty(headerInJson)) {
                headerJson = new JSONObject();
            } else {
                headerJson = new JSONObject(headerInJson);
            }
            // On overflow, incrementAndGet wraps from Integer.MAX_VALUE to Integer.MIN_VALUE. The
            // negative value is replaced by resetting to 0 and incrementing, so xids start again
            // from 1.
            int xid = xidCounter.incrementAndGet();
            if (xid < 0) {
                xidCounter.getAndSet(0);
                xid = xidCounter.incrementAndGet();
            }
            headerJson.put("xid", xid);
            message.headerInJson = headerJson.toString();
        } catch (Exception e) {
            LogUtil.error("TcpPingUniqueOutboundHandler", "添加xid发生异常", e);
        }
    }

}
