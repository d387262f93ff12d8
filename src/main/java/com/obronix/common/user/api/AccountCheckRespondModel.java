package com.obronix.common.user.api;

import androidx.annotation.Keep;

/**
 * Account check answer: whether the account supports the queried target type.
 */
@Keep
public class AccountCheckRespondModel {
    public boolean check_type;
}
