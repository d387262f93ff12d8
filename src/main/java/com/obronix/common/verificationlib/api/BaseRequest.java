package com.obronix.common.verificationlib.api;

/**
 * 基础请求入参协议
 */
public class BaseRequest {
}
