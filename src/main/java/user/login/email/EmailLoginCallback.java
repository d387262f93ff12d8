/*
 * Side step run on each email-code login response before filtering. A failed response, when a
 * listener is set, is logged and handed to RiskHandler, which reports back through an
 * EmailLoginRiskCallback holding this object's listener.
 */
package user.login.email;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.EmailLoginListener;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class EmailLoginCallback<T extends NvwaUserModel> implements Action1<DownloadResponse<T>> {
    public final EmailLoginListener listener;

    public EmailLoginCallback(EmailLoginExec exec, EmailLoginListener listener, String email, String code, String requestId, Class clazz) {
        this.listener = listener;
    }

    @Override
    public void call(DownloadResponse<T> response) {
        // Only failures act here; successes continue to the filter and subscriber in
        // submitEmailCodeLogin.
        if (!response.isSuccess()) {
            if (listener != null) {
                IKLog.e(UserSDK.TAG, "[loginWithEmailCode] 触发了风控" );
                RiskHandler.getInstance().parseErrorData(response, new EmailLoginRiskCallback(this));
            }
        }
    }
}
