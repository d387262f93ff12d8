/*
 * Bridges RiskHandler back to the verify-code caller: onError wraps the code and message it
 * receives in an NvwaError for the owning EmailCodeCallback's listener, then logs both under the
 * UserSDK tag.
 */
package app.user.login;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.UserSDK;

import user.risk.ErrorCallback;

public class EmailCodeErrorHandler implements ErrorCallback {

    public final EmailCodeCallback owner;

    public EmailCodeErrorHandler(EmailCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String msg) {
        owner.listener.onError(new NvwaError(code, msg));
        IKLog.e(UserSDK.TAG, "[getVerifyCodeWithPassword] netError errorCode = %s errorMessage = %s ", code, msg);
    }
}
