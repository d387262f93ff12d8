package lib.push.sdk.core.internal.platform.oppo;

import com.heytap.msp.push.callback.ICallBackResultService;

import lib.push.sdk.core.internal.log.PushLog;

/**
 * Heytap's result callback for the Oppo channel: subclasses take the register result; unregister results are only
 * logged unless overridden.
 */
public abstract class OppoRegisterCallback implements ICallBackResultService {
    @Override
    public abstract void onRegister(int code, String registerId);

    @Override
    public void onUnRegister(int code) {
        PushLog.debug("OppoRegisterCallback", "onUnRegister code:" + code);
    }
}
