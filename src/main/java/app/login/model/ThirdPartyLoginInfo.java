/*
 * Base login result plus thirdType, thirdToken and thirdUid strings.
 */
package app.login.model;

public class ThirdPartyLoginInfo extends BaseLoginInfo {
    public String thirdType;
    public String thirdToken;
    public String thirdUid;
}
