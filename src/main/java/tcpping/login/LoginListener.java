/*
 * Receives the login result: success, or a failure code and cause, with elapsed time.
 */
package tcpping.login;

public interface LoginListener {

    void onSuccess(long costTime);

    void onFailure(int code, Throwable cause, long costTime);

}
