/*
 * Receives the outcome of TcpPingConnection.connect: either success with a cost, or a failure
 * code, its cause and the cost.
 */
package tcpping.conn;

public interface ConnectResultCallback {

    void onFailure(int code, Throwable throwable, long cost);

    void onSuccess(long cost);
}
