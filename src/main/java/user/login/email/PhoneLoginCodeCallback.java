/*
 * Side step run on each response of EmailLoginExec.requestEmailLoginCode, whose response type is
 * PhoneCodeRespondModel. A failed response, when a listener is set, is logged and handed to
 * RiskHandler, which reports back through a PhoneLoginCodeRiskCallback.
 */
package user.login.email;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class PhoneLoginCodeCallback implements Action1<DownloadResponse<PhoneCodeRespondModel>> {
    public final EmailLoginCodeListener listener;

    public PhoneLoginCodeCallback(EmailLoginExec exec, EmailLoginCodeListener listener, String email) {
        this.listener = listener;
    }

    @Override
    public void call(DownloadResponse<PhoneCodeRespondModel> response) {
        // Successes pass through to the filter untouched.
        if (!response.isSuccess()) {
            if (listener != null) {
                IKLog.e(UserSDK.TAG, "[getEmailLoginCode] 触发了防爆" );
                RiskHandler.getInstance().parseErrorData(response, new PhoneLoginCodeRiskCallback(this));
            }
        }
    }
}
