/*
 * Passes each AtomInfo log call through to IKLog at the matching level, with the same tag and
 * text. Errors are logged with the throwable's stack trace appended to the message as text.
 */
package app.config.refresh;

import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;

import app.net.log.AtomInfo;

public class LogAdapter implements AtomInfo {
    @Override
    public void logError(String TAG, String content, Throwable e) {
        IKLog.e(TAG, "%s, exception: %s", content, Log.getStackTraceString(e));
    }

    @Override
    public void logInfo(String TAG, String content) {
        IKLog.i(TAG, content);
    }

    @Override
    public void logDebug(String TAG, String content) {
        IKLog.d(TAG, content);
    }

    @Override
    public void logWarn(String TAG, String content) {
        IKLog.w(TAG, content);
    }
}
