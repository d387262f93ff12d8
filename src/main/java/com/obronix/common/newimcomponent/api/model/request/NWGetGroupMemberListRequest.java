/*
 * Names the group whose members are listed, gives a paging cursor string and adds untyped extra
 * data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 群成员列表 请求参数
 */
public class NWGetGroupMemberListRequest {
    public long groupId;
    public String cursor;
    public Object extra;
}
