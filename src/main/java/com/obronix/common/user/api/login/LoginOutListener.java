/*
 * Reports success, or a failure code and message, with the raw response.
 */
package com.obronix.common.user.api.login;

import http.response.RawResponse;

public interface LoginOutListener {

    void onSuccess(RawResponse response);

    void onFailed(int code, String message, RawResponse response);
}
