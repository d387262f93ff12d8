/*
 * Takes the error result RiskHandler produces for a failed account check and passes it back to the
 * caller. The code and message become an NvwaError for the parent callback's listener, and are
 * then logged.
 */
package user.login.email;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.UserSDK;

import user.risk.ErrorCallback;

public class EmailCheckRiskCallback implements ErrorCallback {
    public final EmailCheckCallback parent;

    public EmailCheckRiskCallback(EmailCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // The parent creates this callback only when its listener is non-null.
        this.parent.listener.onError(new NvwaError(errorCode, errorMessage));
        IKLog.e(UserSDK.TAG, "[checkEmailInfo] netError errorCode = %s errorMessage = %s ", errorCode, errorMessage);
    }
}
