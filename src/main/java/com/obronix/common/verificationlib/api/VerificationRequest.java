/*
 * Describes one verification: the user (uid, sid), the manner, the event type, and optional phone
 * details held in a nested Extra.
 */
package com.obronix.common.verificationlib.api;

public class VerificationRequest {

  public long uid;
  public String sid;
  /**
   * @see VerifyManner
   * <p>
   * 校验方式：sms，slider，tx_face
   */
  public String manner;
  /**
   * 事件类型
   */
  public int eventType;

  public Extra extra;


  /**
   * 内部定义
   */
  public static class Extra {
    /**
     * eg.:+86
     */
    public String regin;//区号
    public String encryptPhone;//电话号码
    public String phoneText;//用户输入信息
  }


  public VerificationRequest(long uid, String sid, String manner, int eventType) {
    this.uid = uid;
    this.sid = sid;
    this.manner = manner;
    this.eventType = eventType;
  }

  public VerificationRequest withPhoneExtra(String regin,String encryptPhone,String phoneText) {
    // Extra is created only on the first call. Later calls overwrite all three fields of that same
    // Extra, null values included.
    if (extra == null) {
      extra = new Extra();
    }
    extra.regin = regin;
    extra.encryptPhone = encryptPhone;
    extra.phoneText = phoneText;
    return this;
  }

}
