/*
 * Receives the final error code and message for a failed response.
 */
package user.risk;

public interface ErrorCallback {

    void onError(int errorCode, String errorMessage);

}
