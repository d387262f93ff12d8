/*
 * Face recognition result sent as face_check_info in a recheck request. @Keep stops R8 or ProGuard
 * from removing or renaming these fields.
 */
package com.obronix.common.verificationlib.core.net.model;

import androidx.annotation.Keep;

@Keep
public class FaceCheckParams {

  public String photo; //	活体照片Base64字符串，jpg格式（与video参数二选一)；
  public String video; //	活体视频Base64字符串，mp4格式（与photo参数二选一)
  public String similarity; //	活体与库比对相似度(实名)
  public String orderNo; //	活体校验订单号(实名)
  public String bizSeqNo; //	活体校验业务流水号(实名)
  public String occurredTime; //	活体校验通过时间(实名)
  public String liveRate; //	活体校验活体值(实名)
  public String idType; //	认证类型（一致性核身)
  public String idNo; //	身份证号码（一致性核身)
  public String name; //	姓名（一致性核身)
}
