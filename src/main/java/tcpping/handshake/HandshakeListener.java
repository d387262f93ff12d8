/*
 * Receives the handshake result: success, or a failure code and cause, with elapsed time.
 */
package tcpping.handshake;

public interface HandshakeListener {

    void onSuccess(long costTime);

    void onFailure(int code, Throwable cause, long costTime);
}
