package com.obronix.common.user.api.login;

import app.context.UserCallbackObserver;

/**
 * Marker type for WeChat client bind callbacks, adding no methods.
 */
public interface WechatBindClientListener extends UserCallbackObserver {
}
