/*
 * SMS check data sent as sms_check_info in a recheck request.
 */
package com.obronix.common.verificationlib.core.net.model;

import androidx.annotation.Keep;

@Keep
public class PhoneCheckParams {
  public String phone; //手机号
  public String sms_code; //验证码
  public String sms_request_id; //会话id(用户发送验证码时返回)
}
