/*
 * Static HTTP calls for the risk verification flow. Each method fills a ParamEntity subclass,
 * passes it to HttpWorkerWrapper with an RspNvwaDefault wrapper of the expected payload type, and
 * returns the resulting rx Observable. The endpoint comes from the urlKey in each param class's
 * @UrlPath, built by NvwaURLBuilder. The three recheck methods share RqRecheckParams and differ
 * only in which of its three check fields they fill.
 */
package com.obronix.common.verificationlib.core.net;

import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.obronix.common.network.api.HttpWorkerWrapper;
import com.obronix.common.network.api.NvwaURLBuilder;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.verificationlib.core.net.model.FaceCheckParams;
import com.obronix.common.verificationlib.core.net.model.PhoneCheckParams;
import com.obronix.common.verificationlib.core.net.model.RspFaceInfoEntity;
import com.obronix.common.verificationlib.core.net.model.RspPhoneCodeEntity;
import com.obronix.common.verificationlib.core.net.model.SliderCheckParams;

import rx.Observable;
import sdk.network.core.http.param.annotation.UrlPath;

public class NetWorkManager {

  /**
   * 发送验证码
   */
  public static Observable<RspNvwaDefault<RspPhoneCodeEntity>> sendPhoneCode(String phone, String regin) {
    // A fresh param object is created per call, so concurrent calls share no request state.
    PhoneVerifyCodeParam phoneVerifyCodeParam = new PhoneVerifyCodeParam();
    phoneVerifyCodeParam.phone = phone;
    // The regin argument is the country code, sent as area_code as the login's send-code request does.
    phoneVerifyCodeParam.area_code = regin;

    // HttpWorkerWrapper receives the same null and zero-byte trailing arguments in all five calls
    // of this class.
    return HttpWorkerWrapper.post(phoneVerifyCodeParam, new RspNvwaDefault<>(RspPhoneCodeEntity.class), null, (byte) 0);
  }

  /**
   * 人脸识别信息
   */
  public static Observable<RspNvwaDefault<RspFaceInfoEntity>> getFaceInfo(long riskUid, String riskSid,
      String certNo, String name) {
    RqFaceInfoParams rqFaceInfoParams = new RqFaceInfoParams();
    rqFaceInfoParams.risk_uid = riskUid;
    rqFaceInfoParams.risk_sid = riskSid;
    rqFaceInfoParams.cert_no = certNo;
    rqFaceInfoParams.name = name;

    // This is the only GET in this class; the other four calls use post.
    return HttpWorkerWrapper
        .get(rqFaceInfoParams, new RspNvwaDefault<>(RspFaceInfoEntity.class), null, (byte) 0);
  }


  /**
   * 滑块验证
   */
  public static Observable<RspNvwaDefault<Object>> recheckWithSlider(long riskUid, String action,
      int eventType, SliderCheckParams sliderCheckInfo) {
    // Only slider_check_info is set, so sms_check_info and face_check_info stay null.
    // recheckWithFace and recheckWithSms follow the same pattern, each with its own field.
    RqRecheckParams rqRecheckParams = new RqRecheckParams();
    rqRecheckParams.risk_uid = riskUid;
    rqRecheckParams.action = action;
    rqRecheckParams.event_type = eventType;
    rqRecheckParams.slider_check_info = sliderCheckInfo;

    return HttpWorkerWrapper
        .post(rqRecheckParams, new RspNvwaDefault<>(Object.class), null, (byte) 0);
  }


  /**
   * face验证
   */
  public static Observable<RspNvwaDefault<Object>> recheckWithFace(long riskUid, String action,
      int eventType, FaceCheckParams faceCheckInfo) {
    RqRecheckParams rqRecheckParams = new RqRecheckParams();
    rqRecheckParams.risk_uid = riskUid;
    rqRecheckParams.action = action;
    rqRecheckParams.event_type = eventType;
    rqRecheckParams.face_check_info = faceCheckInfo;

    return HttpWorkerWrapper
        .post(rqRecheckParams, new RspNvwaDefault<>(Object.class), null, (byte) 0);
  }

  /**
   * 短信验证
   */
  public static Observable<RspNvwaDefault<Object>> recheckWithSms(long riskUid, String action, int eventType,
      PhoneCheckParams phoneCheckInfo) {
    RqRecheckParams rqRecheckParams = new RqRecheckParams();
    rqRecheckParams.risk_uid = riskUid;
    rqRecheckParams.action = action;
    rqRecheckParams.event_type = eventType;
    rqRecheckParams.sms_check_info = phoneCheckInfo;

    return HttpWorkerWrapper
        .post(rqRecheckParams, new RspNvwaDefault<>(Object.class), null, (byte) 0);
  }

  /**
   * All three recheck methods use this class, so every recheck posts to the
   * USER_CERT_API_WASH_WHITE key whatever the manner.
   */
  @UrlPath(builder = NvwaURLBuilder.class, urlKey = "USER_CERT_API_WASH_WHITE")
  public static class RqRecheckParams extends ParamEntity {

    /**
     * risk_uid, action and event_type are copied from the recheck method's arguments without any
     * checks.
     */
    public long risk_uid;
    public String action;
    // 事件类型
    public int event_type;
    // 短信验证需要的数据
    public PhoneCheckParams sms_check_info;
    //滑块验证
    public SliderCheckParams slider_check_info;
    //人脸识别
    public FaceCheckParams face_check_info;

  }

  /**
   * 发送验证码
   */
  @UrlPath(builder = NvwaURLBuilder.class, urlKey = "PHONE_SEND_CODE")
  public static class PhoneVerifyCodeParam extends ParamEntity {

    public String phone;
    public String region;
    public String area_code;
  }

  /**
   * 人脸识别信息
   */
  @UrlPath(builder = NvwaURLBuilder.class, urlKey = "USER_CERT_API_TICKET_V2")
  public static class RqFaceInfoParams extends ParamEntity {

    /**
     * All four fields are copied unchanged from getFaceInfo's arguments.
     */
    public long risk_uid;
    public String risk_sid;
    public String cert_no;
    public String name;
  }
}
