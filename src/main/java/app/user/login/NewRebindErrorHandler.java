/*
 * Error sink handed to RiskHandler for a failed new-phone rebind code request; onError turns the
 * received code and message into an NvwaError for the owning callback's listener and logs both
 * values.
 */
package app.user.login;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.UserSDK;

import user.risk.ErrorCallback;

public class NewRebindErrorHandler implements ErrorCallback {

    public final NewRebindCodeCallback owner;

    public NewRebindErrorHandler(NewRebindCodeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String msg) {
        owner.listener.onError(new NvwaError(code, msg));
        IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] netError" + ", errorCode = " + code + ", errorMessage = " + msg, new Object[0]);
    }
}
