/*
 * Only logs an error for a null API wrapper; it never throws or returns a status.
 */
package app.login.util;

import com.quavatro.ingkee.logger.IKLog;

import wechat.core.WechatManager;
import wechat.core.impl.WxApiWrapper;

public class AppRegisterChecker {
    public static void checkRegistered(WxApiWrapper wxApi) {
        if (wxApi == null) {
            IKLog.e(WechatManager.TAG, "Please registerApp first ！");
        }
    }
}
