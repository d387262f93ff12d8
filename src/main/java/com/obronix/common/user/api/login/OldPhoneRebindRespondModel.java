package com.obronix.common.user.api.login;

import androidx.annotation.Keep;

/**
 * Answer of the original-phone check of a rebind: seq_id links it to the new-phone code request.
 */
@Keep
public class OldPhoneRebindRespondModel {
    public String seq_id;
}
