package com.obronix.common.verificationlib.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.obronix.common.verificationlib.api.CodeVerificationCallback;
import com.obronix.common.verificationlib.api.RiskVerificationService;
import com.obronix.common.verificationlib.api.VerificationCallback;
import com.obronix.common.verificationlib.api.VerificationConfigParams;
import com.obronix.common.verificationlib.api.VerificationRequest;
import com.obronix.common.verificationlib.api.VerifyManner;
import com.obronix.common.verificationlib.core.net.NetWorkManager;
import com.obronix.common.verificationlib.core.net.model.SliderCheckParams;
import com.obronix.common.verificationlib.core.sms.SmsVerifyDialog;
import com.obronix.common.verificationlib.core.tecent.FaceVerifyDialog;
import com.wellara.ikrisk.verification.ext.tongdun.verifier.TongDunSlideVerifier;
import com.wellara.ikrisk.verification.ext.tongdun.verifier.TongDunSlideVerifyCallback;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The library's RiskVerificationService: each verify opens the dialog of the request's manner on an Activity (the
 * given one, or for the app-wide entries the one in front), and the dialog reports the outcome to the callback.
 * The slider runs TongDun's slide captcha and has the backend recheck its answer; verifyCode answers the captcha's
 * token with the TongDun app name as the appkey.
 */
public class RiskVerificationServiceImpl implements RiskVerificationService {
    /** The check asked for can't be run: a manner this library doesn't know, or no Activity to show it on. */
    public static final int ERROR_UNAVAILABLE = -1;

    private VerificationConfigParams config = new VerificationConfigParams();
    private WeakReference<Activity> front = new WeakReference<>(null);

    @Override
    public void init(Context context, VerificationConfigParams verificationConfigParams) {
        config = verificationConfigParams;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new FrontActivity());
    }

    @Override
    public void verifyCode(CodeVerificationCallback callback) {
        verifyCode(front.get(), callback);
    }

    @Override
    public void verifyCode(Activity activity, final CodeVerificationCallback callback) {
        new TongDunSlideVerifier().verify(new TongDunSlideVerifyCallback() {
            @Override
            public void onSuccess(String validateToken, String blackBox) {
                callback.onSuccess(validateToken, config.tdAppName);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    @Override
    public void verify(VerificationRequest request, VerificationCallback callback) {
        verify(front.get(), request, callback);
    }

    @Override
    public void verify(Activity activity, VerificationRequest request, VerificationCallback callback) {
        if (activity == null) {
            callback.onFailed(ERROR_UNAVAILABLE, "没有可展示验证的页面");
        } else if (VerifyManner.SMS.equals(request.manner)) {
            new SmsVerifyDialog(callback, request, config.uiTheme, activity).show();
        } else if (VerifyManner.TENCENT_FACE.equals(request.manner)) {
            new FaceVerifyDialog(activity, config.tencentAppId, config.tencentKeyLicence, request, callback,
                    config.uiTheme).show();
        } else if (VerifyManner.SLIDER.equals(request.manner)) {
            verifyWithSlider(request, callback);
        } else {
            callback.onFailed(ERROR_UNAVAILABLE, "不支持的校验方式: " + request.manner);
        }
    }

    /** The slide captcha, then the backend's recheck of its validate token and black box. */
    private void verifyWithSlider(final VerificationRequest request, final VerificationCallback callback) {
        new TongDunSlideVerifier().verify(new TongDunSlideVerifyCallback() {
            @Override
            public void onSuccess(String validateToken, String blackBox) {
                SliderCheckParams params = new SliderCheckParams();
                params.validate_token = validateToken;
                params.black_box = blackBox;
                NetWorkManager.recheckWithSlider(request.uid, request.manner, request.eventType, params)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(rsp -> {
                            if (rsp.isSuccess) {
                                callback.onSuccess();
                            } else {
                                callback.onFailed(rsp.errorCode, rsp.errorMessage);
                            }
                        }, error -> {
                            error.printStackTrace();
                            // As the face check's dialog does when its recheck request errors.
                            callback.onFailed(-10000, "内部异常");
                        });
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    /** Keeps the Activity in front, for the app-wide entries. */
    private final class FrontActivity implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            front = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (front.get() == activity) {
                front = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
