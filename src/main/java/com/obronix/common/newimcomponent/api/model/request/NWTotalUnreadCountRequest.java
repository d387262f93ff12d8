/*
 * Holds only an untyped extra value that goes with a total unread count request.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 总未读数 请求参数
 */
public class NWTotalUnreadCountRequest {
    public Object extra;
}
