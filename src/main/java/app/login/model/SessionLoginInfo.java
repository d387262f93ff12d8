/*
 * Base login result plus sid, uid and appKey strings and an integer loginType.
 */
package app.login.model;

public class SessionLoginInfo extends BaseLoginInfo {
    public String sid;
    public String uid;
    public int loginType;
    public String appKey;
}
