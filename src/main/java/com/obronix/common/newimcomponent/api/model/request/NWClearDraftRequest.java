/*
 * Names the conversation whose draft is cleared, by its target id and its conversation type.
 */
package com.obronix.common.newimcomponent.api.model.request;

/**
 * 清除会话草稿 请求参数
 */
public class NWClearDraftRequest {
    public long targetId;
    public int conversationType;
}
