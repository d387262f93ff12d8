/*
 * Adds no fields; only its type sets it apart from BaseLoginInfo.
 */
package app.login.model;

public class WeixinLoginInfo extends BaseLoginInfo {
}
