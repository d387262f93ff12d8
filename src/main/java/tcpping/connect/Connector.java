/*
 * Opens a Netty connection to a host and port and reports the outcome twice: first to the shared
 * StateListenerGroup, then to the caller's ConnectListener. connect validates its input, starts
 * the bootstrap connect and routes the future's completion into the success, cancelled or failed
 * handler. The future is stored under the object lock so that cancel can abort a pending attempt.
 * Elapsed time is measured from just before the connect call.
 */
package tcpping.connect;

import android.text.TextUtils;

import com.wellara.luban.tcpping.conn.phase.connect.exp.ConnectFailedException;

import app.tcp.listener.StateListenerGroup;
import tcpping.util.CommonUtil;
import tcpping.util.LogUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ConnectTimeoutException;

public class Connector {

    public ChannelFuture future;
    public final StateListenerGroup reporter;

    public Connector(StateListenerGroup reporter) {
        this.reporter = reporter;
    }

    /**
     * 开始连接
     *
     * @param bootstrap 连接配置
     * @param host      目标 IP 或域名
     * @param port      目标端口
     */
    public void connect(Bootstrap bootstrap, final String host,
                        final int port, final ConnectListener listener) {
        // Invalid input fails at once with zero cost and without notifying the reporter.
        if (TextUtils.isEmpty(host)) {
            listener.onFailed(new ConnectFailedException("empty or null host = " + host), 0);
            return;
        }
        // Accepts 0 through 65535, so -1 or 65536 fail here while port 0 passes.
        if (port < 0 || port > 65535) {
            listener.onFailed(new ConnectFailedException("invalid port = " + port), 0);
            return;
        }

        //准备连接
        LogUtil.info("TcpPingConnect", "1. connect");

        reporter.onConnectStart(host, port);
        // The start time is captured after onConnectStart, so reporter work is not counted in the
        // cost.
        final long startTime = CommonUtil.elapsedRealtime();
        try {
            ChannelFuture future = bootstrap
                    .connect(host, port)
                    .addListener((ChannelFuture f) -> {
                        final long costTime = CommonUtil.elapsedRealtime() - startTime;
                        if (f.isSuccess()) {
                            onConnectSuccess(f.channel(), host, port, listener, costTime);
                        } else {
                            // A failed future may be cancelled rather than errored; cancellation
                            // is reported separately and carries no cause.
                            if (f.isCancelled()) {
                                onConnectCancelled(host, port, listener, costTime);
                            } else {
                                final Throwable cause = f.cause();
                                onConnectFailed(listener, cause, costTime);
                            }
                        }
                    });

            // Published under the same lock that cancel takes, and cancel does nothing until this
            // assignment has run.
            synchronized (this) {
                this.future = future;
            }

        } catch (Exception e) {
            final long costTime = CommonUtil.elapsedRealtime() - startTime;
            reporter.onConnectFailed(e, costTime);
            listener.onFailed(e, costTime);
        }

    }

    public final void onConnectSuccess(Channel channel, String host, int port, ConnectListener listener, long costTime) {
        reporter.onConnectSuccess(host, port, costTime);
        listener.onConnected(channel, host, port, costTime);
    }

    public final void onConnectCancelled(String host, int port, ConnectListener listener, long costTime) {
        reporter.onConnectCanceled(host, port, costTime);
        listener.onCancelled(host, port, costTime);
    }

    public final void onConnectFailed(ConnectListener listener, Throwable cause, long costTime) {
        // A missing cause is replaced, so both receivers get a non-null Throwable.
        if (cause == null) {
            cause = new ConnectFailedException("unknown cause");
        }
        // Netty's timeout goes to the reporter as a timeout, and the listener gets it wrapped in
        // this package's own ConnectTimeoutException.
        if (cause instanceof ConnectTimeoutException) {
            reporter.onConnectTimeout(cause, costTime);
            listener.onFailed(new com.wellara.luban.tcpping.conn.phase.connect.exp.ConnectTimeoutException(cause), costTime);
        } else {
            reporter.onConnectFailed(cause, costTime);
            listener.onFailed(cause, costTime);
        }
    }

    public synchronized void cancel() {
        if (future == null) {
            return;
        }
        // Already completed attempts are left alone; cancelling a pending one makes the completion
        // listener take the cancelled branch.
        if (!future.isDone()) {
            future.cancel(true);
        }
    }

}
