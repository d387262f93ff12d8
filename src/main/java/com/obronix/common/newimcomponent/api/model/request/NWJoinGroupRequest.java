/*
 * Names the group to join by id, gives a list of inviter ids and adds untyped extra data.
 */
package com.obronix.common.newimcomponent.api.model.request;

import java.util.List;

/**
 * 加入群聊 请求参数
 */
public class NWJoinGroupRequest {
    public long groupId;
    public List<Long> inviter;
    public Object extra;
}
