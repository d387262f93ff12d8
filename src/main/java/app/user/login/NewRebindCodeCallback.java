/*
 * Sits in the doOnNext step of sendNewPhoneRebindCode and sees each response before the success
 * filter does. When a response failed and a listener was supplied, it passes the response to
 * RiskHandler with a NewRebindErrorHandler, which later reports to that listener.
 */
package app.user.login;

import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class NewRebindCodeCallback implements Action1<DownloadResponse<PhoneCodeRespondModel>> {

    public final NewPhoneRebindCodeListener listener;

    public NewRebindCodeCallback(PhoneLoginExec outer, NewPhoneRebindCodeListener callback,String areaCode,String phone,
                          long uid,int checkType,String codeRequestId){
        this.listener = callback;
    }

    @Override
    public void call(DownloadResponse<PhoneCodeRespondModel> response) {
        if (!response.isSuccess() && listener != null) {
            RiskHandler.getInstance().parseErrorData(response, new NewRebindErrorHandler(this));
        }
    }
}
