/*
 * Passed to RiskHandler for a failed account-status check; onError delivers the code and message
 * to the owning PhoneCheckCallback's listener as an NvwaError and logs them with format arguments.
 */
package app.user.login;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.UserSDK;

import user.risk.ErrorCallback;

public class PhoneCheckErrorHandler implements ErrorCallback {

    public final PhoneCheckCallback owner;

    public PhoneCheckErrorHandler(PhoneCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String msg) {
        owner.listener.onError(new NvwaError(code, msg));
        IKLog.e(UserSDK.TAG, "[checkPhoneInfo] netError errorCode = %s errorMessage = %s ", code, msg);
    }
}
