/*
 * Turns failed responses into error callbacks, checking risk-control codes on the way.
 * parseErrorData handles 633 with a whitewash attempt and 640 with slide verification when
 * RiskSwitch allows. parseOldErrorData handles only 633, taking uid and sid from a user model
 * parsed out of the body. Whatever branch runs, and however the risk step ends, the callback
 * finally gets the original response code and message, posted to the main thread by dispatchError
 * or dispatchOldError.
 */
package user.risk;

import com.wellara.ikrisk.IKRisk;
import com.wellara.ikrisk.verification.ext.tongdun.verifier.TongDunSlideVerifier;
import com.wellara.ikrisk.verification.ext.tongdun.verifier.TongDunSlideVerifyCallback;
import com.wellara.ikrisk.whitewashing.abstraction.WhitewashCallback;
import com.wellara.ikrisk.whitewashing.abstraction.WhitewashRequest;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.risk.ErrorDataEntity;
import com.obronix.common.user.risk.RiskInfoEntity;

import app.download.response.DownloadResponse;
import http.response.RawResponse;
import app.common.user.core.util.RiskSwitch;
import app.util.MainThreadUtils;

public class RiskHandler {
    public static final RiskHandler INSTANCE = new RiskHandler();

    public static RiskHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the response code and message to the callback through MainThreadUtils.runOnMainThread, then logs them.
     */
    public final void dispatchError(final DownloadResponse<?> response, final ErrorCallback callback) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(response.getCode(), response.getErrorMessage());
                IKLog.e(UserSDK.TAG, "[parserErrorData], errorCode = " + response.getCode() +
                        ", errorMessage = " + response.getErrorMessage());
            }
        });

    }

    /**
     * With risk handling switched off, every response goes straight to dispatchError. Otherwise
     * the raw body is parsed into an ErrorDataEntity, and the response code picks the path; codes
     * other than 633 and 640 are dispatched at once.
     */
    public void parseErrorData(DownloadResponse<?> response,
                               ErrorCallback callback) {
        // 开关控制
        if (!RiskSwitch.isRiskEnabled()) {
            dispatchError(response, callback);
            return;
        }

        RawResponse rawResponse = response.getInfo();
        // Falls back to an empty JSON object when getInfo returns null, so fromNetResponse still
        // receives a body.
        String body = "{}";
        if (rawResponse != null) {
            body = rawResponse.body;
        }
        ErrorDataEntity errorDataEntity = ErrorDataEntity.fromNetResponse(body);
        switch (response.getCode()) {
            case 633: // 账号失信，触发风控
                IKLog.e(UserSDK.TAG, "[parserErrorData] 触发了风控");
                // 构造洗白接口的请求body
                WhitewashRequest request = errorDataEntity == null ? null
                        : buildWhitewashRequest(errorDataEntity.uid, errorDataEntity.sid, errorDataEntity.riskInfo);
                // A null request, whether from a missing ErrorDataEntity or from
                // buildWhitewashRequest, skips whitewashing and dispatches immediately.
                if (request != null) {
                    // The whitewash outcome does not change the result: success and failure both
                    // deliver the original 633 to the callback.
                    IKRisk.getInstance().whitewash(request, new WhitewashCallback() {
                        @Override
                        public void onSuccess() {
                            dispatchError(response, callback);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            dispatchError(response, callback);
                        }
                    });
                } else {
                    dispatchError(response, callback);
                }
                break;
            case 640: // 接口防护，触发了风控
                IKLog.e(UserSDK.TAG, "[parserErrorData] 防爆");
                // If slide verification is switched off or no TongDunSlideVerifier is found, the
                // 640 is dispatched without any verification step.
                if (RiskSwitch.isSlideVerifyEnabled()) {
                    TongDunSlideVerifier mVerifier = IKRisk.getInstance().findManMachineVerifier(TongDunSlideVerifier.class);
                    // Either way the 640 reaches the caller, who may send the request again.
                    if (mVerifier != null) {
                        mVerifier.verify(new TongDunSlideVerifyCallback() {
                            @Override
                            public void onSuccess(String validateToken, String blackBox) {
                                dispatchError(response, callback);
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                dispatchError(response, callback);
                            }
                        });
                    } else {
                        dispatchError(response, callback);
                    }
                } else {
                    dispatchError(response, callback);
                }
                break;
            default:
                dispatchError(response, callback);
                break;
        }
    }

    /**
     * Returns null for any uid, sid and risk info, so each caller takes its branch that dispatches
     * without whitewashing.
     */
    public final WhitewashRequest buildWhitewashRequest(long uid, String sid, RiskInfoEntity riskInfo) {
        // sdk层需要处理为null情况
        return null;
    }

    /**
     * Counterpart of dispatchError for TypedErrorCallback. The callback runs on the main thread
     * with the response's own code and message, and the log line follows it.
     */
    public final void dispatchOldError(final DownloadResponse<?> response, final TypedErrorCallback callback) {
        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(response.getCode(), response.getErrorMessage());
                IKLog.e(UserSDK.TAG, "[parserOldErrorData], errorCode = " + response.getCode() +
                        ", errorMessage = " + response.getErrorMessage());
            }
        });
    }

    /**
     * Only a 633 response with risk enabled takes the risk path; any other code, or a disabled
     * switch, is dispatched immediately. For 633, the body must yield both a RiskInfoEntity and a
     * user model of modelClass, whose uid and sid go into the whitewash request. If either is
     * missing, an error is logged and the 633 is dispatched unchanged.
     */
    public <T extends NvwaUserModel> void parseOldErrorData(final DownloadResponse<?> response, final Class<T> modelClass,
                                                            final TypedErrorCallback callback) {
        // Unlike parseErrorData, a 640 here is dispatched directly, with no slide verification.
        if (response.getCode() == 633 && RiskSwitch.isRiskEnabled()) {
            RawResponse rawResponse = response.getInfo();
            String body = "{}";
            if (rawResponse != null) {
                body = rawResponse.body;
            }
            final RiskInfoEntity riskInfoEntity = RiskInfoEntity.fromNetResponse(body);
            final NvwaUserModel userModel = RiskSwitch.parseUserModel(body, modelClass);
            if (riskInfoEntity != null && userModel != null) {
                final WhitewashRequest request = buildWhitewashRequest(userModel.uid, userModel.sid,
                        riskInfoEntity);
                IKLog.e(UserSDK.TAG, "[parserOldErrorData] 账号触发了风控");
                if (request != null) {
                    IKRisk.getInstance().whitewash(request, new WhitewashCallback() {
                        @Override
                        public void onSuccess() {
                            dispatchOldError(response, callback);
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            dispatchOldError(response, callback);
                        }
                    });
                } else {
                    dispatchOldError(response, callback);
                }
            } else {
                IKLog.e(UserSDK.TAG, "[parserOldErrorData] 账号触发了风控，但是服务返回数据异常");
                dispatchOldError(response, callback);
            }
        } else {
            dispatchOldError(response, callback);
        }
    }
}
