/*
 * Callback passed to send; AbstractChannel reports a locally rejected message as onFailed with
 * error -3.
 */
package app.net.channel.core.callback;

public interface FailureListener {

    public void onComplete();

    public void onFailed(int error, String info);
}
