/*
 * Runs as the doOnNext step of sendPhoneCheck's account-status request. On a failed response with
 * a non-null listener it calls RiskHandler.parseErrorData with a PhoneCheckErrorHandler, which
 * routes the resulting error to that listener; other responses are ignored here.
 */
package app.user.login;

import com.obronix.common.user.api.AccountCheckRespondModel;
import com.obronix.common.user.api.login.PhoneCheckListener;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class PhoneCheckCallback implements Action1<DownloadResponse<AccountCheckRespondModel>> {

    public final PhoneCheckListener listener;

    public PhoneCheckCallback(PhoneLoginExec outer, PhoneCheckListener callback, String phone, String areaCode, String targetType) {
        this.listener = callback;
    }

    @Override
    public void call(DownloadResponse<AccountCheckRespondModel> response) {
        if (!response.isSuccess() && listener != null) {
            RiskHandler.getInstance().parseErrorData(response, new PhoneCheckErrorHandler(this));
        }
    }
}
