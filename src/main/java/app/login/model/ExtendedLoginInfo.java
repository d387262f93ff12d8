/*
 * Base login result plus nickname, avatar, gender, city and birthday strings.
 */
package app.login.model;

public class ExtendedLoginInfo extends BaseLoginInfo {
    public String nickname;
    public String avatar;
    public String gender;
    public String city;
    public String birthday;
}
