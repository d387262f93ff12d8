package com.obronix.common.user.api;

import app.context.UserCallbackObserver;

/**
 * 更新用户UserProfile信息监听器
 */

public interface UpdateUserProfileListener extends UserCallbackObserver {
}
