/*
 * The logging target for the connection code, with one method per level. DefaultLogWriter writes
 * each level to Android's Log under the given tag.
 */
package app.net.log;

import android.util.Log;

/**
 * Where the connection writes its log (LogAdapter sends it to IKLog).
 */
public interface AtomInfo {
    void logError(String tag, String content, Throwable e);

    void logInfo(String tag, String content);

    void logDebug(String tag, String content);

    void logWarn(String tag, String content);

    class DefaultLogWriter implements AtomInfo {
        @Override
        public void logError(String tag, String content, Throwable e) {
            // Only the error level carries a Throwable; Log.e prints its stack trace after the
            // content.
            Log.e(tag, content, e);
        }

        @Override
        public void logInfo(String tag, String content) {
            Log.i(tag, content);
        }

        @Override
        public void logDebug(String tag, String content) {
            Log.d(tag, content);
        }

        @Override
        public void logWarn(String tag, String content) {
            Log.w(tag, content);
        }
    }
}
