/*
 * Checks each response of sendOldPhoneRebindCode in its doOnNext step. A failed one, when a
 * listener exists, is given to RiskHandler with an OldRebindErrorHandler pointing back here, so
 * the listener hears of it although the later filter drops it.
 */
package app.user.login;

import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import app.download.response.DownloadResponse;
import user.risk.RiskHandler;

import rx.functions.Action1;

public class OldRebindCodeCallback implements Action1<DownloadResponse<PhoneCodeRespondModel>> {

    public final OldPhoneRebindCodeListener listener;

    public OldRebindCodeCallback(PhoneLoginExec outer, OldPhoneRebindCodeListener callback,long uid,String areaCode,String phone){
        this.listener = callback;
    }

    @Override
    public void call(DownloadResponse<PhoneCodeRespondModel> response) {
        if (!response.isSuccess() && listener != null) {
            RiskHandler.getInstance().parseErrorData(response, new OldRebindErrorHandler(this));
        }
    }
}
