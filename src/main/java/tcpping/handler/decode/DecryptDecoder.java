package tcpping.handler.decode;

import java.util.function.Function;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import tcpping.protocol.TcpProtocol;

/**
 * Decrypts an inbound message's body with the session cipher the function stands for and reads it as the text.
 */
public class DecryptDecoder extends ChannelInboundHandlerAdapter {
    private final Function<byte[], byte[]> cipher;

    public DecryptDecoder(Function<byte[], byte[]> cipher) {
        this.cipher = cipher;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof TcpProtocol && ((TcpProtocol) msg).body.length > 0) {
            TcpProtocol message = (TcpProtocol) msg;
            message.body = cipher.apply(message.body);
            message.text = new String(message.body, TcpProtocol.UTF8_CHARSET);
        }
        super.channelRead(ctx, msg);
    }
}
