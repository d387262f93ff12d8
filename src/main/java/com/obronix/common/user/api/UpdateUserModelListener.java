package com.obronix.common.user.api;

import app.context.UserCallbackObserver;

/**
 * 用户模型缓存更新监听器
 */
public interface UpdateUserModelListener extends UserCallbackObserver{
}
