// Stand-in for the Webank / Tencent Cloud face SDK (com.webank.facelight): its global switches.
package com.webank.facelight.api;

public final class FaceVerifyConfig {
    private static final FaceVerifyConfig INSTANCE = new FaceVerifyConfig();

    private volatile boolean logEnabled;

    private FaceVerifyConfig() {
    }

    public static FaceVerifyConfig getInstance() {
        return INSTANCE;
    }

    /** Whether the SDK logs its steps (to logcat). */
    public void enableLog(boolean enabled) {
        logEnabled = enabled;
    }

    boolean isLogEnabled() {
        return logEnabled;
    }
}
