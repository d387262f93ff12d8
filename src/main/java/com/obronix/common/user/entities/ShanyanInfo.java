/*
 * Holds an app_id and access_token string pair as kept public fields.
 */
package com.obronix.common.user.entities;

import androidx.annotation.Keep;

@Keep
public class ShanyanInfo {
    public String app_id;
    public String access_token;
}
