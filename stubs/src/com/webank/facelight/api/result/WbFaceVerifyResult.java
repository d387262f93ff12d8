// Stand-in for the Webank / Tencent Cloud face SDK (com.webank.facelight): the outcome of a face check.
package com.webank.facelight.api.result;

public class WbFaceVerifyResult {
    private final boolean success;
    private final String sign;
    private final String liveRate;
    private final String similarity;
    private final WbFaceError error;

    public WbFaceVerifyResult(boolean success, String sign, String liveRate, String similarity, WbFaceError error) {
        this.success = success;
        this.sign = sign;
        this.liveRate = liveRate;
        this.similarity = similarity;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSign() {
        return sign;
    }

    public String getLiveRate() {
        return liveRate;
    }

    public String getSimilarity() {
        return similarity;
    }

    /** The face photo (Base64); the stand-in takes no photo. */
    public String getUserImageString() {
        return null;
    }

    /** Null when the check passed. */
    public WbFaceError getError() {
        return error;
    }

    /** Only the SDK's simple mode hands the video and photo back; GRADE mode does not. */
    public SimpleModeResult getSimpleModeResult() {
        return null;
    }

    public static class SimpleModeResult {
        public String getUserVideoString() {
            return null;
        }

        public String getUserImageString() {
            return null;
        }
    }
}
