/*
 * Slider captcha result sent as slider_check_info in a recheck request.
 */
package com.obronix.common.verificationlib.core.net.model;

import androidx.annotation.Keep;

@Keep
public class SliderCheckParams {

  public String validate_token; //滑块验证的token
  public String black_box; //手机指纹
}
