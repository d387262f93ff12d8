/*
 * Holds one token string; @Keep shields the class from shrinker renaming or removal.
 */
package com.obronix.common.user.email;

import androidx.annotation.Keep;

/**
 * Email的token
 */
@Keep
public class EmailTokenRespondModel {
    public String token;
}
