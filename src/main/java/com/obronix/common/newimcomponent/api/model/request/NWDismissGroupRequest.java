/*
 * Names the group to dismiss by its id and adds untyped extra data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 解散群聊 请求参数
 */
public class NWDismissGroupRequest {
    public long groupId;
    public Object extra;
}
