package conn.task;

import app.conn.Connection;

/**
 * cancel resets retry state. sendTo retries one channel under its own backoff.
 */
public interface TaskRunner {
    void cancel();

    /**
     * 执行全局的 retry 操作
     */
    void send(Connection connection);

    /**
     * 执行对某一个具体 channel 的 retry 操作，带有退避算法
     *
     * @param reason Channel#getId
     */
    void sendTo(Connection connection, String reason);
}
