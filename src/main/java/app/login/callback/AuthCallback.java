/*
 * Two-way result: plain success, or a failure code with a message.
 */
package app.login.callback;

public interface AuthCallback {
    void onSuccess();
    void onFailed(int code, String msg);
}
