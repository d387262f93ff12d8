package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for IKNetworkManager. The fields are transient: a form body sends a subclass's own fields as its common
 * parameters, and these are not among them.
 */
public class BaseRequest {
    public transient String reqUrl;
    public transient IKNetworkManager.BUILD_TYPE buildType = IKNetworkManager.BUILD_TYPE.JSON;
    public transient Map<String, Object> reqBody;
    public transient IKNetworkManager.REQ_TYPE reqType;
    public transient HashMap<String, String> headers;
}
