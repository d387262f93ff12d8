/*
 * Lists the conversation targets to look up, each as a NWConversationTargetInfoEntity, and carries
 * untyped extra data that goes along with the query.
 */
package com.obronix.common.newimcomponent.api.model.request;

import java.util.List;

import com.obronix.common.newimcomponent.api.model.NWConversationTargetInfoEntity;

/**
 * 按会话目标查询会话 请求参数
 */
public class NWGetConversationWithTargetIdRequest {
    public List<NWConversationTargetInfoEntity> conversationTargetInfo;
    public Object extra;
}
