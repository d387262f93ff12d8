/*
 * Starts TongDun's slide captcha and passes its listener's outcome to the caller's callback
 * unchanged: the token and black box on success, or the code and message on failure.
 */
package com.wellara.ikrisk.verification.ext.tongdun.verifier;

import cn.tongdun.captcha.TDCaptcha;

/**
 * Man-machine verification through TongDun's slide captcha.
 */
public class TongDunSlideVerifier {

    public void verify(final TongDunSlideVerifyCallback callback) {
        TDCaptcha.verify(new TDCaptcha.Listener() {
            @Override
            public void onSuccess(String validateToken, String blackBox) {
                callback.onSuccess(validateToken, blackBox);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }
}
