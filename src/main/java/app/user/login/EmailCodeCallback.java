/*
 * Runs in the doOnNext step of sendEmailCode's verify-code request. A failed response, when a
 * listener was given, goes to RiskHandler along with an EmailCodeErrorHandler that reports back to
 * this object's listener; successful responses pass on untouched.
 */
package app.user.login;

import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.email.EmailCodeRespondModel;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class EmailCodeCallback implements Action1<DownloadResponse<EmailCodeRespondModel>> {

    public final PhoneLoginCodeListener listener;

    public EmailCodeCallback(PhoneLoginExec outer, PhoneLoginCodeListener callback, String phone, String areaCode) {
        this.listener = callback;
    }

    @Override
    public void call(DownloadResponse<EmailCodeRespondModel> response) {
        if (!response.isSuccess() && listener != null) {
            RiskHandler.getInstance().parseErrorData(response, new EmailCodeErrorHandler(this));
        }
    }
}
