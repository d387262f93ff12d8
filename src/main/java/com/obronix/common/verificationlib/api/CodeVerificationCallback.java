package com.obronix.common.verificationlib.api;

/**
 * 回调
 */
public interface CodeVerificationCallback {
  /**
   * Called with a token and appkey once the code check passes.
   */
  void onSuccess(String token, String appkey);


  /**
   * @param code 错误码
   * @param errorMsg  错误信息
   */

  void onFailed(int code, String errorMsg);
}
