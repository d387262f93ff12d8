package com.obronix.common.user.api;

import app.context.UserCallbackObserver;

/**
 * 用户模型保存到本地监听器
 */
public interface SaveUserModelListener extends UserCallbackObserver {
}
