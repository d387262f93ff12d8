/*
 * Plain public-field login result holding error code, message, token, expiry and openId.
 */
package app.login.model;

public class BaseLoginInfo {
    public int errorCode;
    public String message;
    public String token;
    public int expireTime;
    public String openId;
}
