/*
 * Turns a WeChat SDK response into the app's login-info model. It looks up a prebuilt object for
 * the response type and copies the common fields into it. It then copies type-specific fields
 * after casting the response to the SDK class that branch expects. ResponseDispatcher calls it,
 * and the result's expireTime carries the response type, which RespMapper and the Flutter plugin
 * later read back.
 */
package wechat.core.convert;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import app.login.model.BaseLoginInfo;
import app.login.model.ExtendedLoginInfo;
import app.login.model.GuestLoginInfo;
import app.login.model.PhoneLoginInfo;
import app.login.model.QrLoginInfo;
import app.login.model.SessionLoginInfo;
import app.login.model.ThirdPartyLoginInfo;
import app.login.model.WeixinLoginInfo;

import java.util.HashMap;
import java.util.Map;

public class RespConverter {
    // keyed by WeChat BaseResp type
    public static final Map<Integer, BaseLoginInfo> handlers;

    static {
        handlers = new HashMap<>();
        handlers.put(1, new ExtendedLoginInfo()); // 授权登录
        handlers.put(19, new PhoneLoginInfo());
        handlers.put(25, new QrLoginInfo());
        handlers.put(37, new WeixinLoginInfo());
        handlers.put(5, new ThirdPartyLoginInfo());
        handlers.put(2, new GuestLoginInfo());
        handlers.put(18, new SessionLoginInfo());
    }

    /**
     * Returns null for any type without an entry, for example a type of 3.
     */
    public static BaseLoginInfo convert(BaseResp resp) {
        BaseLoginInfo info = handlers.get(resp.getType());
        if (info == null) {
            return null;
        }
        // The common fields are stored under unrelated names: errStr goes to token, the response
        // type to expireTime and transaction to message; RespMapper reverses this renaming.
        info.errorCode = resp.errCode;
        info.token = resp.errStr;
        info.openId = resp.openId;
        info.expireTime = resp.getType();
        info.message = resp.transaction;
        if (info instanceof ExtendedLoginInfo) {
            ExtendedLoginInfo loginInfo = (ExtendedLoginInfo) info;
            // The cast expects a SendAuth.Resp here, and a response of another class would throw
            // ClassCastException; the authorization code lands in nickname, which
            // WechatAuthManager passes on as the login code.
            SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
            loginInfo.nickname = sendAuthResp.code;
            loginInfo.avatar = sendAuthResp.state;
            loginInfo.birthday = sendAuthResp.country;
            loginInfo.gender = sendAuthResp.lang;
            loginInfo.city = sendAuthResp.url;
        } else if (info instanceof PhoneLoginInfo) {
            WXLaunchMiniProgram.Resp miniResp = (WXLaunchMiniProgram.Resp) resp;
            PhoneLoginInfo phoneInfo = (PhoneLoginInfo) info;
            phoneInfo.phone = miniResp.extMsg;
        } else if (info instanceof QrLoginInfo) {
            WXOpenBusinessWebview.Resp webViewResp = (WXOpenBusinessWebview.Resp) resp;
            QrLoginInfo qrLoginInfo = (QrLoginInfo) info;
            qrLoginInfo.qrStatus = webViewResp.businessType;
            qrLoginInfo.qrUrl = webViewResp.resultInfo;
        } else if (info instanceof ThirdPartyLoginInfo) {
            // Payment fields are reused: prepayId goes to thirdType, returnKey to thirdUid and
            // extData to thirdToken.
            PayResp payResp = (PayResp) resp;
            ThirdPartyLoginInfo thirdPartyLoginInfo = (ThirdPartyLoginInfo) info;
            thirdPartyLoginInfo.thirdType = payResp.prepayId;
            thirdPartyLoginInfo.thirdUid = payResp.returnKey;
            thirdPartyLoginInfo.thirdToken = payResp.extData;
        } else if (info instanceof SessionLoginInfo) {
            SubscribeMessage.Resp subscribeMessageResp = (SubscribeMessage.Resp) resp;
            SessionLoginInfo sessionLoginInfo = (SessionLoginInfo) info;
            sessionLoginInfo.sid = subscribeMessageResp.templateID;
            sessionLoginInfo.uid = subscribeMessageResp.action;
            sessionLoginInfo.appKey = subscribeMessageResp.reserved;
            sessionLoginInfo.loginType = subscribeMessageResp.scene;
        }
        return info;
    }
}
