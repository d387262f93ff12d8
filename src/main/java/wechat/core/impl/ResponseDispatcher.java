/*
 * Routes each WeChat response after conversion: login responses go only to WechatAuthManager,
 * every other supported type goes to each registered listener, and unsupported types are logged
 * and dropped.
 */
package wechat.core.impl;

import static wechat.core.WechatManager.TAG;

import com.quavatro.ingkee.logger.IKLog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.login.callback.ModelListener;
import app.login.model.BaseLoginInfo;
import app.login.model.ExtendedLoginInfo;
import wechat.core.convert.RespConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信回调分发器
 */
public class ResponseDispatcher {
    public static final ResponseDispatcher instance = new ResponseDispatcher();
    /**
     * Listeners are notified in insertion order, and addListener keeps duplicates out.
     */
    public final List<ModelListener> listeners = new ArrayList<>();

    public static ResponseDispatcher getInstance() {
        return instance;
    }

    public final void dispatch(BaseResp resp) {
        BaseLoginInfo info = RespConverter.convert(resp);
        if (info == null) {
            IKLog.e(TAG, "does not support", new Object[0]);
            return;
        }
        // Login results bypass the listeners, so listeners are not given an ExtendedLoginInfo by
        // this method.
        if (info instanceof ExtendedLoginInfo) { // 登录回调
            WechatAuthManager.getInstance().onAuthResponse((ExtendedLoginInfo) info);
        } else { // 其他回调
            for (ModelListener listener : listeners) {
                if (listener != null) {
                    listener.onResponse(info);
                }
            }
        }
    }

    /**
     * Uses equals through contains, so a listener already present is not added again.
     */
    public void addListener(ModelListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onResponse(BaseResp resp) {
        dispatch(resp);
    }
}
