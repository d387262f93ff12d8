/*
 * Reports the error RiskHandler produces for a failed code login to the owning
 * PhoneLoginCallback's listener as an NvwaError, then logs the code and message under the UserSDK
 * tag.
 */
package app.user.login;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.UserSDK;

import user.risk.ErrorCallback;

public class PhoneLoginErrorHandler implements ErrorCallback {

    public final PhoneLoginCallback owner;

    public PhoneLoginErrorHandler(PhoneLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String msg) {
        owner.listener.onError(new NvwaError(code, msg));
        IKLog.e(UserSDK.TAG, "[phoneLogin] 风控洗白失败" + ", errorCode = " + code + ", errorMessage = " + msg, new Object[0]);
    }
}
