/*
 * NIO socket channel whose newId gives every channel a RandomChannelId instead of Netty's default
 * id.
 */
package conn.tcp.channel;

import com.wellara.luban.comm.conn.tcp_channel.socket.RandomChannelId;

import io.netty.channel.ChannelId;
import io.netty.channel.socket.nio.NioSocketChannel;

public class RandomIdSocketChannel extends NioSocketChannel {

    @Override
    public ChannelId newId() {
        return new RandomChannelId();
    }
}
