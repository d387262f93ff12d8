package com.obronix.common.user.risk;

import androidx.annotation.Keep;

/**
 * The code request id and the risk token a code-checked password login sends back.
 */
@Keep
public class CodeVerificationEntity {
    public String requestId;
    public String requestToken;
}
