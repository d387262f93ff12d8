/*
 * Names a group and the member id to remove from it, plus untyped extra data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 踢出群成员 请求参数
 */
public class NWKickoutGroupRequest {
    public long groupId;
    public long memberId;
    public Object extra;
}
