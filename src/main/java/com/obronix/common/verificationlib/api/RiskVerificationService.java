package com.obronix.common.verificationlib.api;

import android.app.Activity;
import android.content.Context;

/**
 * 风控验证模块对外接口
 */
public interface RiskVerificationService {

  /**
   * app启动初始化
   */
  void init(Context context, VerificationConfigParams verificationConfigParams);

  /**
   * 入口 (app全局)
   * 下载 验证 验证码
   */
  void verifyCode(CodeVerificationCallback callback);

  /**
   * 入口 (app全局)
   * Activity 内 下载 验证 验证码
   */
  void verifyCode(Activity activity, CodeVerificationCallback callback);

  /**
   * 入口 (app全局)
   */
  void verify(VerificationRequest request, VerificationCallback callback);

  /**
   * 入口 (app全局)  activity 内展示
   */
  void verify(Activity activity, VerificationRequest request, VerificationCallback callback);
}
