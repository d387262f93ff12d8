/*
 * Logging interface with a shared DEFAULT_LOGGER that forwards to the imported log class. The
 * one-argument warn and debug use the fixed tag "TcpPingConn".
 */
package tcpping.util;

import com.quavatro.ingkee.logger.IKLog;

public interface TcpLogger {

    void debug(String message);

    void warn(String message);

    void error(String TAG, String msg, Throwable error);

    void info(String TAG1, String TAG);

    void warn(String TAG, String msg);

    TcpLogger DEFAULT_LOGGER = new DefaultLogger();

    class DefaultLogger implements TcpLogger {

        @Override
        public void error(String TAG, String msg, Throwable error) {
            // Only the throwable's toString is formatted into the message, so its stack trace is
            // not logged.
            IKLog.e(TAG, String.format("%s ===> exp = %s", msg, error));
        }

        @Override
        public void info(String TAG1, String TAG) {
            // The first parameter is used as the tag and the second as the message text.
            IKLog.i(TAG1, TAG);
        }

        @Override
        public void warn(String TAG, String msg) {
            IKLog.w(TAG, msg);
        }

        @Override
        public void warn(String message) {
            IKLog.w("TcpPingConn", message);
        }

        @Override
        public void debug(String message) {
            IKLog.d("TcpPingConn", message);
        }
    }
}
