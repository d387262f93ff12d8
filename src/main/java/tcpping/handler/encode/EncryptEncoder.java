package tcpping.handler.encode;

import com.wellara.luban.tcpping.conn.codec.uint.UInt16;

import java.util.function.Function;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import tcpping.protocol.TcpProtocol;

/**
 * Puts an outbound message's text (UTF-8) into its body when the body is empty, then encrypts the body with the
 * session cipher the function stands for.
 */
public class EncryptEncoder extends ChannelOutboundHandlerAdapter {
    private final Function<byte[], byte[]> cipher;

    public EncryptEncoder(Function<byte[], byte[]> cipher) {
        this.cipher = cipher;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof TcpProtocol) {
            TcpProtocol message = (TcpProtocol) msg;
            if (message.body.length == 0 && message.text != null && !message.text.isEmpty()) {
                message.body = message.text.getBytes(TcpProtocol.UTF8_CHARSET);
            }
            if (message.body.length > 0) {
                message.body = cipher.apply(message.body);
            }
            message.bodyLength = UInt16.valueOf(message.body.length);
        }
        super.write(ctx, msg, promise);
    }
}
