package com.obronix.common.verificationlib.api;

/**
 * 回调
 */
public interface VerificationCallback {
  /**
   * Success carries no data, unlike CodeVerificationCallback, which also passes a token and
   * appkey.
   */
  void onSuccess();


  /**
   * @param code 错误码
   * @param errorMsg  错误信息
   */

  void onFailed(int code, String errorMsg);
}
