/*
 * Side step run on each verify-code response in EmailLoginExec.requestEmailVerifyCode. A failed
 * response, when a listener is set, goes to RiskHandler, which reports back through an
 * EmailLoginCodeRiskCallback holding this object's listener.
 */
package user.login.email;

import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.email.EmailCodeRespondModel;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class EmailLoginCodeCallback implements Action1<DownloadResponse<EmailCodeRespondModel>> {
    public final EmailLoginCodeListener listener;

    public EmailLoginCodeCallback(EmailLoginExec exec, EmailLoginCodeListener listener, String email) {
        this.listener = listener;
    }

    @Override
    public void call(DownloadResponse<EmailCodeRespondModel> response) {
        // Successes need nothing here; the filter passes them on.
        if (!response.isSuccess()) {
            if (listener != null) {
                RiskHandler.getInstance().parseErrorData(response, new EmailLoginCodeRiskCallback(this));
            }
        }
    }
}
