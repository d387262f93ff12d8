/*
 * Receives the outcome RiskHandler reports for a failed bind-code request and forwards it, as an
 * NvwaError built from the same code and message, to the listener of the owning
 * PhoneBindCodeCallback before logging it.
 */
package app.user.login;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.UserSDK;

import user.risk.ErrorCallback;

public class PhoneBindCodeErrorHandler implements ErrorCallback {

    public final PhoneBindCodeCallback owner;

    public PhoneBindCodeErrorHandler(PhoneBindCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String msg) {
        owner.listener.onError(new NvwaError(code, msg));
        IKLog.e(UserSDK.TAG, "[getPhoneBindCode] netError" +
                ", errorCode = " + code +
                ", errorMessage = " + msg, new Object[0]);
    }
}
