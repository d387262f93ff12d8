package com.obronix.common.user.email;

import androidx.annotation.Keep;

/**
 * Answer of a verify-code request: the id that the code check sends back.
 */
@Keep
public class EmailCodeRespondModel {
    public String request_id;
}
