/*
 * Payload type of the RspNvwaDefault response that getFaceInfo returns, holding the face ticket
 * fields as strings.
 */
package com.obronix.common.verificationlib.core.net.model;

import androidx.annotation.Keep;

@Keep
public class RspFaceInfoEntity {

  public String orderNo;

  public String bizSeqNo;

  public String version;

  public String nonceRandom;

  public String sign;

  public String faceid;
}
