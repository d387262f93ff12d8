package com.obronix.common.user.phone.bean;

import androidx.annotation.Keep;

/**
 * Answer of a code request: the id that the matching submit sends back.
 */
@Keep
public class PhoneCodeRespondModel {
    public String request_id;
}
