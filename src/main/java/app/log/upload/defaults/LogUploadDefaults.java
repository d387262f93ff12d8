/*
 * Deprecated defaults for the log-upload configuration; both getters ignore their config argument
 * and return an empty string.
 */
package app.log.upload.defaults;

import com.quavatro.ingkee.log.upload.manager.LogUploadConfig;

/**
 * 日志上传模块的默认值
 *
 */
public final class LogUploadDefaults {

    @Deprecated
    public static String getBizName(LogUploadConfig config) {
        return "";
    }

    @Deprecated
    public static String getUid(LogUploadConfig config) {
        return "";
    }
}
