/*
 * Drops inbound messages whose header JSON carries a msg-id already recorded in RecentMsgIds and
 * passes all others down the pipeline. Checking an id also records it, so the first copy passes
 * and later copies still inside the window are logged and dropped.
 */
package tcpping.conn.handler.unique;

import java.util.Optional;
import android.text.TextUtils;

import tcpping.conn.handler.DedupHandler;
import tcpping.protocol.TcpProtocol;
import tcpping.util.LogUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.json.JSONObject;

//根据 msg-id 自动过滤重复的消息
public class UniqueInboundHandler extends SimpleChannelInboundHandler<TcpProtocol> implements DedupHandler {
    public final RecentMsgIds seenIds;

    public UniqueInboundHandler(RecentMsgIds seenIds) {
        this.seenIds = seenIds;
    }


    @Override
    public void channelRead0(ChannelHandlerContext ctx, TcpProtocol msg) {
        if (!isDuplicate(msg)) {
            ctx.fireChannelRead(msg);
        } else {
            LogUtil.info("TcpPingUniqueInboundHandler", "收到重复的消息，msg: " + msg);
        }
    }

    /**
     * A message without a readable msg-id is never a duplicate. Otherwise its id is looked up and
     * recorded in a single call, so this check also remembers the id.
     */
    public boolean isDuplicate(TcpProtocol msg) {
        Optional<Long> msgIdOpt = extractMsgId(msg);
        return msgIdOpt.isPresent() && seenIds.addIfAbsent(msgIdOpt.get());
    }

    //获取 msgid
    public Optional<Long> extractMsgId(TcpProtocol msg) {
        // An empty header, a missing key or any parse failure (for example a non-numeric msg-id,
        // which makes getLong throw) all give an empty result; parse failures are also logged.
        try {
            String headerInJson = msg.headerInJson;
            if (TextUtils.isEmpty(headerInJson)) {
                return Optional.empty();
            }
            JSONObject headerJson = new JSONObject(headerInJson);
            if (!headerJson.has("msg-id")) {
                return Optional.empty();
            }
            return Optional.of(headerJson.getLong("msg-id"));
        } catch (Exception e) {
            LogUtil.error("TcpPingUniqueInboundHandler", "获取 msgId failed", e);
            return Optional.empty();
        }
    }
}
