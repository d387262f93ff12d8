/*
 * Mutable settings for init, holding the captcha credentials, the face-recognition credentials and
 * the UI theme in public fields. Each with-method sets its group and returns this, so calls can be
 * chained.
 */
package com.obronix.common.verificationlib.api;

/**
 * init启动配置
 */
public class VerificationConfigParams {
  // 更多配置参数也可一起合并入此类
  // 默认为亮色皮肤
  public UiTheme uiTheme = UiTheme.LIGHT;
  public String tdAppName; //滑块验证必填 ，参数
  public String tdPartnerCode; //滑块验证必填，参数
  public String tencentAppId; //腾讯人脸识别appId
  public String tencentKeyLicence; //腾讯人脸识别key_licence

  /**
   * 接入填写滑块相关参数
   */
  public VerificationConfigParams withTdCaptcha(String tdAppName, String tdPartnerCode) {
    this.tdAppName = tdAppName;
    this.tdPartnerCode = tdPartnerCode;
    return this;
  }


  /**
   * 接入填写人脸识别相关参数
   */
  public VerificationConfigParams withTencentFace(String tencentAppId, String tencentKeyLicence) {
    this.tencentAppId = tencentAppId;
    this.tencentKeyLicence = tencentKeyLicence;
    return this;
  }


  /**
   * A null argument replaces the LIGHT default with null, because nothing here checks the value.
   */
  public VerificationConfigParams withUiTheme(UiTheme uiTheme) {
    this.uiTheme = uiTheme;
    return this;
  }
}
