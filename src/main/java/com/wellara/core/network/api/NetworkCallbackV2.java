package com.wellara.core.network.api;

import o.r_2;

public interface NetworkCallbackV2<T> {
    /**
     * Receives the request postfix along with the response object and the typed result.
     */
    void onSuccess(String reqParamReqPostf, r_2 httpResponse, T resParam);
    void onFailure(int errCode, String errMsg, Throwable t);
}
