/*
 * Flattens a converted WeChat response into a map for the Flutter channel, keyed by the SDK's own
 * field names, which undoes the field renaming done by RespConverter.
 */
package wechat.flutter;

import app.login.model.BaseLoginInfo;
import app.login.model.PhoneLoginInfo;
import app.login.model.QrLoginInfo;
import app.login.model.SessionLoginInfo;
import app.login.model.ThirdPartyLoginInfo;

import java.util.HashMap;
import java.util.Map;

public class RespMapper {
    public static Map<String, Object> toMap(BaseLoginInfo info) {
        HashMap<String, Object> resp = new HashMap<>();
        // The common keys map back as follows: token was errStr, expireTime was the response type,
        // and message was transaction.
        resp.put("errCode", info.errorCode);
        resp.put("errStr", info.token);
        resp.put("openId", info.openId);
        resp.put("type", info.expireTime);
        resp.put("transaction", info.message);
        // Only one branch adds keys, so an info of any other class, such as ExtendedLoginInfo,
        // yields just the five common keys. Values may be null when the SDK left them unset.
        if (info instanceof ThirdPartyLoginInfo) {
            resp.put("extData", ((ThirdPartyLoginInfo) info).thirdToken);
            resp.put("prepayId", ((ThirdPartyLoginInfo) info).thirdType);
            resp.put("returnKey", ((ThirdPartyLoginInfo) info).thirdUid);
        } else if (info instanceof QrLoginInfo) {
            resp.put("businessType", ((QrLoginInfo) info).qrStatus);
            resp.put("resultInfo", ((QrLoginInfo) info).qrUrl);
        } else if (info instanceof PhoneLoginInfo) {
            resp.put("extMsg", ((PhoneLoginInfo) info).phone);
        } else if (info instanceof SessionLoginInfo) {
            resp.put("action", ((SessionLoginInfo) info).uid);
            resp.put("reserved", ((SessionLoginInfo) info).appKey);
            resp.put("scene", ((SessionLoginInfo) info).loginType);
            resp.put("templateId", ((SessionLoginInfo) info).sid);
        }
        return resp;
    }
}
