/*
 * Pairs a code with its code_request_id in one kept data holder.
 */
package com.obronix.common.user.entities;

import androidx.annotation.Keep;

@Keep
public class CodeCheckInfo {

    public String code_request_id;

    public String code;
}
