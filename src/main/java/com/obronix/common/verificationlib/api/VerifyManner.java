/*
 * Source-retained annotation whose constants are the manner strings referenced from
 * VerificationRequest.manner.
 */
package com.obronix.common.verificationlib.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VerifyManner {
  String SLIDER = "slider";
  String SMS = "sms";
  String TENCENT_FACE = "tx_face";
}
