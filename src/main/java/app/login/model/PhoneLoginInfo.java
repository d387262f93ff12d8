/*
 * Base login result plus a phone string.
 */
package app.login.model;

public class PhoneLoginInfo extends BaseLoginInfo {
    public String phone;
}
