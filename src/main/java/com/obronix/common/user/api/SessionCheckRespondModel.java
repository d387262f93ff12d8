package com.obronix.common.user.api;

import androidx.annotation.Keep;

/**
 * Session check answer: the session id the server holds and whether it is still valid.
 */
@Keep
public class SessionCheckRespondModel {
    public String sid;
    public boolean valid;
}
