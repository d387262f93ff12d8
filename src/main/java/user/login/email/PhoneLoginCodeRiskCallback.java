/*
 * Turns RiskHandler's error result for a failed email login-code request into an NvwaError for the
 * parent PhoneLoginCodeCallback's listener, then logs the code and message.
 */
package user.login.email;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.UserSDK;

import user.risk.ErrorCallback;

public class PhoneLoginCodeRiskCallback implements ErrorCallback {
    public final PhoneLoginCodeCallback parent;

    public PhoneLoginCodeRiskCallback(PhoneLoginCodeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The parent creates this callback only when its listener is non-null.
        this.parent.listener.onError(new NvwaError(errorCode, errorMessage));
        IKLog.e(UserSDK.TAG, "[getPhoneLoginCode] netError errorCode = %s errorMessage = %s ", errorCode, errorMessage);
    }
}
