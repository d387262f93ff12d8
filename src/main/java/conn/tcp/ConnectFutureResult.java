/*
 * Tag that TcpChannel.connect returns, built from the connect future or from null.
 */
package conn.tcp;

import app.net.channel.core.Channel2;

import io.netty.channel.ChannelFuture;

public class ConnectFutureResult implements Channel2.Tag {

    public ConnectFutureResult(ChannelFuture future) {
    }

}
