package example;

import android.app.Activity;
import android.content.Context;

import com.obronix.common.verificationlib.api.RiskVerificationService;
import com.obronix.common.verificationlib.api.UiTheme;
import com.obronix.common.verificationlib.api.VerificationCallback;
import com.obronix.common.verificationlib.api.VerificationConfigParams;
import com.obronix.common.verificationlib.api.VerificationRequest;
import com.wellara.core.framework.IKFramework;

/**
 * How a host app uses the risk-verification library. The library's component registers the service as the app
 * starts; the host looks it up, sets it up once with its TongDun captcha and face-SDK credentials and theme, and when
 * the backend asks a user for a check (the manner it names: sms, slider or tx_face), opens it from the screen in front. The service URLs come
 * from service info, which the Dart side initialises (nvwa_serviceinfo.init).
 */
public final class RiskVerificationExample {
    /** The host's TongDun captcha app name and partner code. */
    static final String TD_APP_NAME = "nvwa_android";
    static final String TD_PARTNER_CODE = "nvwa";
    /** The host's Tencent Cloud face-verification app id and licence. */
    static final String FACE_APP_ID = "TIDA0001";
    static final String FACE_KEY_LICENCE = "example-key-licence";
    /** The signed-in user, and the risky action the backend asked the check for. */
    static final long UID = 1001;
    static final String SID = "session-1001";
    static final int EVENT_WITHDRAW = 3;

    private RiskVerificationExample() {
    }

    public static RiskVerificationService start(Context context) {
        RiskVerificationService service = IKFramework.getInstance().getService(RiskVerificationService.class);
        service.init(context, new VerificationConfigParams()
                .withTdCaptcha(TD_APP_NAME, TD_PARTNER_CODE)
                .withTencentFace(FACE_APP_ID, FACE_KEY_LICENCE)
                .withUiTheme(UiTheme.LIGHT));
        return service;
    }

    public static void verify(RiskVerificationService service, Activity activity, String manner,
                              VerificationCallback callback) {
        VerificationRequest request = new VerificationRequest(UID, SID, manner, EVENT_WITHDRAW)
                .withPhoneExtra("+86", "13800138000", "138****8000");
        service.verify(activity, request, callback);
    }
}
