/*
 * Progress listener with start, coded-failure and finish notifications, where finish receives only
 * the Response.
 */
package com.wellara.core.network.http;

import okhttp3.Response;

/**
 * 可以支持多任务的回调接口
 */
@Deprecated
public interface ProgressListenerV2 extends Progressive {

    void onStart();

    void onFailure(int errCode, String errMsg);

    void onFinished(Response transferResult);

}
