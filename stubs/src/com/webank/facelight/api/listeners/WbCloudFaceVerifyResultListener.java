// Stand-in for the Webank / Tencent Cloud face SDK (com.webank.facelight): the answer to startWbFaceVerifySdk.
package com.webank.facelight.api.listeners;

import com.webank.facelight.api.result.WbFaceVerifyResult;

public interface WbCloudFaceVerifyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
