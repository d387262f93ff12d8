/*
 * Turns RiskHandler's error result for a failed verify-code request into an NvwaError for the
 * parent callback's listener, then logs the code and message.
 */
package user.login.email;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.UserSDK;

import user.risk.ErrorCallback;

public class EmailLoginCodeRiskCallback implements ErrorCallback {
    public final EmailLoginCodeCallback parent;

    public EmailLoginCodeRiskCallback(EmailLoginCodeCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // No null check is needed here: the parent builds this callback only when its listener is
        // non-null.
        this.parent.listener.onError(new NvwaError(errorCode, errorMessage));
        IKLog.e(UserSDK.TAG, "[getVerifyCodeWithPassword] netError errorCode = %s errorMessage = %s ", errorCode, errorMessage);
    }
}
