/*
 * Receives the result of a requestConfig call: either the built ConnConfig or an error code and
 * message.
 */
package app.config.refresh;

import app.connection.config.ConnConfig;

public interface RefreshCallback {
    void onSuccess(ConnConfig config);

    void onFailed(int errorType, String error);
}
