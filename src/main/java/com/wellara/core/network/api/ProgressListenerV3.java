/*
 * Adds start, coded-failure and finish notifications, with a request string and the OkHttp
 * Response, to progress callbacks.
 */
package com.wellara.core.network.api;

import com.wellara.core.network.http.Progressive;

import okhttp3.Response;

/**
 * 支持多任务的回调接口
 **/
public interface ProgressListenerV3 extends Progressive {

    void onStart();

    void onFailure(int errCode, String errMsg);

    void onFinished(String reqPostfix, Response transferResult);

}
