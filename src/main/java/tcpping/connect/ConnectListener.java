/*
 * Receives the outcome of a connect attempt: connected channel, failure cause or cancellation,
 * each with elapsed time.
 */
package tcpping.connect;

import io.netty.channel.Channel;

public interface ConnectListener {

    void onConnected(Channel channel, String host, int port, long costTime);

    void onFailed(Throwable cause, long costTime);

    void onCancelled(String host, int port, long costTime);
}
