package com.wellara.ikrisk.whitewashing.abstraction;

import com.obronix.nvwahttp.base.request.Request;

/**
 * A whitewash ("洗白") request for a user whose account the server has flagged (633): the user and
 * the risk token of that answer.
 */
@Request(urlKey = "USER_CERT_API_WASH_WHITE")
public class WhitewashRequest {
    public long uid;
    public String sid;
    public String risk_token;
}
