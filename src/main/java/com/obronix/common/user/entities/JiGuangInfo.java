/*
 * Holds one token string in a public field kept from shrinking.
 */
package com.obronix.common.user.entities;

import androidx.annotation.Keep;

@Keep
public class JiGuangInfo {
    public String token;
}
