/*
 * Typed result callback whose success adds an HTTP code to the headers, and whose failure reports
 * a service error.
 */
package com.wellara.core.network.api;

import okhttp3.Headers;

public interface NetworkCallbackV3<T> {
    void onSuccess(String reqParamReqPostf, int httpErrCode, Headers httpResponse, T resParam);
    void onFailure(int serviceErrCode, String serviceErrMsg, Throwable t);
}
