// Stand-in for the Webank / Tencent Cloud face SDK (com.webank.facelight): the answer to initSdk.
package com.webank.facelight.api.listeners;

import com.webank.facelight.api.result.WbFaceError;

public interface WbCloudFaceVerifyLoginListener {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
