/*
 * Single-method callback that receives a Throwable raised on the connection.
 */
package app.tcp.listener;

public interface ErrorListener {
    void onError(Throwable throwable);
}
