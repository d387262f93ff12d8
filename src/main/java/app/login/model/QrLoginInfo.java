/*
 * Base login result plus a qrUrl string and an integer qrStatus.
 */
package app.login.model;

public class QrLoginInfo extends BaseLoginInfo {
    public String qrUrl;
    public int qrStatus;
}
