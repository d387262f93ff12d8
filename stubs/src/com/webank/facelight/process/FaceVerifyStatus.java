// Stand-in for the Webank / Tencent Cloud face SDK (com.webank.facelight, an AAR only the vendor hands out): the
// verification modes.
package com.webank.facelight.process;

public final class FaceVerifyStatus {
    private FaceVerifyStatus() {
    }

    public enum Mode {
        /** Graded liveness with comparison against the ID card's photo. */
        GRADE
    }
}
