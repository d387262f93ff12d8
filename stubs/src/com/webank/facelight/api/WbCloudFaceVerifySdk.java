// Stand-in for the Webank / Tencent Cloud face SDK (com.webank.facelight.api.WbCloudFaceVerifySdk), an AAR that only
// the vendor hands out and that needs a camera. initSdk logs in by checking the InputData the app passes: every field
// must be present, otherwise it fails in the params domain as the SDK does. startWbFaceVerifySdk stands for the user's
// face in front of the camera: how much the face matches the ID card's photo and how live it looks are settings of the
// run (system properties standin.face.similarity, default 90, and standin.face.liveRate, default 99), and the check
// passes when the similarity reaches 70, the SDK's pass mark. Answers arrive on the main thread, as the SDK's do.
package com.webank.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.webank.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.webank.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.webank.facelight.api.result.WbFaceError;
import com.webank.facelight.api.result.WbFaceVerifyResult;
import com.webank.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public final class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private static final double PASS_SIMILARITY = 70;

    private final Handler main = new Handler(Looper.getMainLooper());
    private InputData loggedIn;

    /** What the app passes under the bundle key "inputData". */
    public static class InputData implements Serializable {
        public final String faceId;
        public final String agreementNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion,
                         String openApiNonce, String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode,
                         String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        String missing() {
            String[][] fields = {{"faceId", faceId}, {"agreementNo", agreementNo}, {"openApiAppId", openApiAppId},
                    {"openApiAppVersion", openApiAppVersion}, {"openApiNonce", openApiNonce},
                    {"openApiUserId", openApiUserId}, {"openApiSign", openApiSign}, {"keyLicence", keyLicence}};
            for (String[] field : fields) {
                if (field[1] == null || field[1].isEmpty()) {
                    return field[0];
                }
            }
            return verifyMode == null ? "verifyMode" : null;
        }
    }

    private WbCloudFaceVerifySdk() {
    }

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        Object input = data == null ? null : data.getSerializable("inputData");
        String missing = input instanceof InputData ? ((InputData) input).missing() : "inputData";
        log("initSdk, missing: " + missing);
        if (missing != null) {
            main.post(() -> listener.onLoginFailed(new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11000",
                    "传入参数为空", missing + " is empty")));
            return;
        }
        loggedIn = (InputData) input;
        main.post(listener::onLoginSuccess);
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        InputData input = loggedIn;
        loggedIn = null;
        if (input == null) {
            main.post(() -> listener.onFinish(new WbFaceVerifyResult(false, null, null, null, new WbFaceError(
                    WbFaceError.WBFaceErrorDomainParams, "11001", "未登录", "initSdk has not succeeded"))));
            return;
        }
        String similarity = System.getProperty("standin.face.similarity", "90");
        String liveRate = System.getProperty("standin.face.liveRate", "99");
        boolean passed = Double.parseDouble(similarity) >= PASS_SIMILARITY;
        log("face of order " + input.agreementNo + ": similarity " + similarity + ", passed " + passed);
        WbFaceError error = passed ? null : new WbFaceError(WbFaceError.WBFaceErrorDomainCompareServer, "66660004",
                "比对失败", "similarity " + similarity + " is below " + PASS_SIMILARITY);
        main.post(() -> listener.onFinish(new WbFaceVerifyResult(passed, input.openApiSign, liveRate, similarity, error)));
    }

    private static void log(String message) {
        if (FaceVerifyConfig.getInstance().isLogEnabled()) {
            Log.d("WbCloudFaceVerifySdk", message);
        }
    }
}
