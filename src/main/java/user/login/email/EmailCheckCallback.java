/*
 * Side step run on each account-check response before filtering. A failed response, when a
 * listener is set, goes to RiskHandler, which reports back through an EmailCheckRiskCallback tied
 * to this object's listener.
 */
package user.login.email;

import com.obronix.common.user.api.AccountCheckRespondModel;
import com.obronix.common.user.api.login.EmailCheckListener;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class EmailCheckCallback implements Action1<DownloadResponse<AccountCheckRespondModel>> {
    public final EmailCheckListener listener;

    public EmailCheckCallback(EmailLoginExec exec, EmailCheckListener listener, String email, String extInfo) {
        this.listener = listener;
    }

    @Override
    public void call(DownloadResponse<AccountCheckRespondModel> response) {
        // Successful responses pass through untouched to the subscriber in requestEmailCheck.
        if (!response.isSuccess()) {
            if (listener != null) {
                RiskHandler.getInstance().parseErrorData(response, new EmailCheckRiskCallback(this));
            }
        }
    }
}
