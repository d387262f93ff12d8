/*
 * Static shortcuts that forward tagged error, info and warn calls to TcpLogger.DEFAULT_LOGGER.
 */
package tcpping.util;

public final class LogUtil {

    public static void error(String TAG, String msg, Throwable error) {
        TcpLogger.DEFAULT_LOGGER.error(TAG, msg, error);
    }

    public static void info(String TAG, String msg) {
        TcpLogger.DEFAULT_LOGGER.info(TAG, msg);
    }

    public static void warn(String TAG, String msg) {
        TcpLogger.DEFAULT_LOGGER.warn(TAG, msg);
    }
}
