/*
 * Groups check type strings, a request token and two untyped Object check payloads.
 */
package com.obronix.common.user.entities;

import androidx.annotation.Keep;

@Keep
public class RiskCheckInfo {
    public String check_type;

    public String request_token;

    public String change_check_type;

    public Object code_check;

    public Object slider_check;
}
