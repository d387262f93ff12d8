/*
 * Delivers a token string on success, or a failure code and message.
 */
package app.login.callback;

public interface TokenCallback {
    void onSuccess(String token);
    void onFailed(int code, String msg);
}
