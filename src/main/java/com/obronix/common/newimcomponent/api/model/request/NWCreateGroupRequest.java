package com.obronix.common.newimcomponent.api.model.request;

import java.util.List;

/**
 * 创建群聊 请求参数；memberIds must be a mutable list (the creator is added to it).
 */
public class NWCreateGroupRequest {
    public List<Long> memberIds;
    public String groupName;
    public String portrait;
    public String uid;
    public Object extra;
}
