/*
 * Names the group to leave by its id and adds untyped extra data.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 退出群聊 请求参数
 */
public class NWQuitGroupRequest {
    public long groupId;
    public Object extra;
}
