/*
 * Receives a typed network result with a request string and response headers, or a coded failure.
 */
package com.wellara.core.network.api;

import okhttp3.Headers;

public interface NetworkCallbackV2<T> {
    void onSuccess(String reqParamReqPostf, Headers httpResponse, T resParam);
    void onFailure(int errCode, String errMsg, Throwable t);
}
