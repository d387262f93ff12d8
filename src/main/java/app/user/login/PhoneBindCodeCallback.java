/*
 * Used as the doOnNext step of sendBindPhoneCodeWith. Because the following filter discards failed
 * responses, this is where a failure is reported: with a listener present, the response goes to
 * RiskHandler with a PhoneBindCodeErrorHandler tied to this callback.
 */
package app.user.login;

import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class PhoneBindCodeCallback implements Action1<DownloadResponse<PhoneCodeRespondModel>> {

    public final PhoneBindCodeListener listener;

    public PhoneBindCodeCallback(PhoneLoginExec outer, PhoneBindCodeListener callback, String phone, String areaCode) {
        this.listener = callback;
    }

    @Override
    public void call(DownloadResponse<PhoneCodeRespondModel> response) {
        if (!response.isSuccess() && listener != null) {
            RiskHandler.getInstance().parseErrorData(response, new PhoneBindCodeErrorHandler(this));
        }
    }
}
