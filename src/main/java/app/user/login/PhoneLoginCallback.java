/*
 * Failure hook in the doOnNext step of sendPhoneLogin. It implements raw Action1, so call(Object)
 * casts each item to DownloadResponse and delegates; a failed response with a listener goes to
 * RiskHandler with a PhoneLoginErrorHandler.
 */
package app.user.login;

import com.obronix.common.user.api.login.PhoneLoginListener;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class PhoneLoginCallback implements Action1 {

    public final PhoneLoginListener listener;

    public PhoneLoginCallback(PhoneLoginExec outer, PhoneLoginListener callback, String code, String phone,Class clazz) {
        this.listener = callback;
    }

    public void call(DownloadResponse response) {
        if (!response.isSuccess() && listener != null) {
            RiskHandler.getInstance().parseErrorData(response, new PhoneLoginErrorHandler(this));
        }
    }

    @Override
    public void call(Object o) {
        call((DownloadResponse) o);
    }
}
